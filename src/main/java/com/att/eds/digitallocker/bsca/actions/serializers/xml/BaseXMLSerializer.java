package com.att.eds.digitallocker.bsca.actions.serializers.xml;

import com.att.eds.digitallocker.bsca.actions.account.GetOAuthUrl;
import com.att.eds.digitallocker.bsca.actions.data.DeleteFile;
import com.att.eds.digitallocker.bsca.actions.files.AddFiles;
import com.att.eds.digitallocker.bsca.actions.files.RemoveFiles;
import com.att.eds.digitallocker.bsca.actions.media.AddMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.RemoveAlbumMediaObjects;
import com.att.eds.digitallocker.bsca.actions.music.AddTracksToPlaylist;
import com.att.eds.digitallocker.bsca.actions.music.RemoveTracks;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag;
import com.att.eds.digitallocker.bsca.actions.registration.ResetPassword;
import com.att.eds.digitallocker.bsca.actions.registration.SendUserId;
import com.att.eds.digitallocker.bsca.actions.registration.SendValidationEmail;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserPrimaryEmail;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserProfile;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserRequiredInfo;
import com.att.eds.digitallocker.bsca.actions.registration.ValidateEmail;
import com.att.eds.digitallocker.bsca.actions.sharing.RemoveShare;
import com.att.eds.digitallocker.bsca.actions.subscription.CancelSubscription;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.DeviceInfo;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Preview;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.SNSAccount;
import com.att.eds.digitallocker.bsca.model.ShareEmailTarget;
import com.att.eds.digitallocker.bsca.model.ShareObject;
import com.att.eds.digitallocker.bsca.model.ShareSNSTarget;
import com.att.eds.digitallocker.bsca.model.Track;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * <p>
 * This class provides the base method-set for serializing BSCA client
 * action requests and pojos into their corresponding XML based request strings.
 * Subclasses may extend the base functionality.
 * </p>
 */
public class BaseXMLSerializer {

	private static final Logger logger = Logger.getLogger(BaseXMLSerializer.class);
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm.ss";

	protected String nameSpace = "";
	protected String shareNameSpace = "http://ns.example/2010/3s/share";
	protected Writer mWriter;
	protected XmlSerializer mSerializer;

	/**
	 * Subclasses can pass their own custom Writer and XmlSerializer instances
	 * to handle specific storage and serialization needs.
	 * 
	 * @param writer (may be passed null)
	 * @param serializer (may be passed null)
	 */
	public BaseXMLSerializer(Writer writer, XmlSerializer serializer) {

		// A null writer is replaced by a StringWriter. Every getXMLString call installs its own
		// fresh StringWriter in mWriter before writing, so results always come back as strings.
		if (writer == null) {

			writer = new StringWriter();
		}

		if (serializer == null) {

			try {

				// A serializer is obtained from the XmlPull factory only when none is supplied.
				serializer = XmlPullParserFactory.newInstance().newSerializer();
			} catch (XmlPullParserException e) {

				logger.error("An instance of XmlSerializer could not be created:", e);
			}
		}

		mWriter = writer;
		mSerializer = serializer;
	}

	/**
	 * Base implementation that instantiates a new StringWriter and a new
	 * instance of XmlSerializer using the Factory provided by the XmlPullParser.
	 */
	public BaseXMLSerializer() {

		this(null, null);
	}

	/**
	 * Generates an XML-based String based on the specified ShareObject.
	 * 
	 * @param request A valid ShareObject instance
	 * 
	 * @return XML-based String based on the specified ShareObject or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(ShareObject request) {

		String requestString = null;

		if (request != null) {

			// A fresh writer on every call keeps output from earlier requests out of this one.
			// mWriter and mSerializer are instance state shared by every call, so one instance
			// should serialize one request at a time.
			mWriter = new StringWriter();

			try {

				// setOutput points the serializer at the new writer. No startDocument call is
				// made, so the result has no XML declaration.
				mSerializer.setOutput(mWriter);

				addShareObject(request);

				// endDocument closes any tags still open and flushes the serializer. This must
				// happen before the writer is read below.
				mSerializer.endDocument();
			} catch (Exception e) {
				// On an exception, whatever was already written is still returned below, not null.
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified Album.
	 * 
	 * @param request A valid Album instance
	 * 
	 * @return XML-based String based on the specified Album or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(Album request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addAlbum(request);

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified AddMediaObjects.Request.
	 * 
	 * @param request A valid AddMediaObjects.Request instance
	 * 
	 * @return XML-based String based on the specified AddMediaObjects.Request or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(AddMediaObjects.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addMediaIds(request.getMedia());

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified AddFiles.Request.
	 * 
	 * @param request A valid AddFiles.Request instance
	 * 
	 * @return XML-based String based on the specified AddFiles.Request or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(AddFiles.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addFileIds(request.getFiles());

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified AddTracksToPlaylist.Request.
	 * 
	 * @param request A valid AddTracksToPlaylist.Request instance
	 * 
	 * @return XML-based String based on the specified AddTracksToPlaylist.Request or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(AddTracksToPlaylist.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addTrackIds(request.getTracks());

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified RemoveAlbumMediaObjects.Request.
	 * 
	 * @param request A valid RemoveAlbumMediaObjects.Request instance
	 * 
	 * @return XML-based String based on the specified RemoveAlbumMediaObjects.Request or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(RemoveAlbumMediaObjects.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addMediaIds(request.getMedia());

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified RemoveFiles.Request.
	 * 
	 * @param request A valid RemoveFiles.Request instance
	 * 
	 * @return XML-based String based on the specified RemoveFiles.Request or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(RemoveFiles.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addFileIds(request.getFiles());

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified RemoveTracks.Request.
	 * 
	 * @param request A valid RemoveTracks.Request instance
	 * 
	 * @return XML-based String based on the specified RemoveTracks.Request or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(RemoveTracks.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addTrackIds(request.getTracks());

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified DeleteFile.Request.
	 * 
	 * @param request A valid DeleteFile.Request instance
	 * 
	 * @return XML-based String based on the specified DeleteFile.Request or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(DeleteFile.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addFileForDeletion(request.getFileId());

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified Folder.
	 * 
	 * @param request A valid Folder instance
	 * 
	 * @return XML-based String based on the specified Folder or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(Folder request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addFolder(request);

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified Playlist.
	 * 
	 * @param request A valid Playlist instance
	 * 
	 * @return XML-based String based on the specified Playlist or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(Playlist request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addPlaylist(request);

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();
		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified File instance where
	 * only the name and description will be serialized. This is used in the update
	 * File request to serialize only the fields that we want to update and no others.
	 * 
	 * @param request A valid File instance
	 * 
	 * @return XML-based String based on the specified File or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(File request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addFileForUpdate(request);

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();

		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified Media instance where
	 * only the name and description will be serialized. This is used in the update
	 * Media request to serialize only the fields that we want to update and no others.
	 * 
	 * @param request A valid Media instance
	 * 
	 * @return XML-based String based on the specified Media or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(Media request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addMediaForUpdate(request);

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();

		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified Track instance where
	 * only the name, description and index will be serialized. This is used in the
	 * update Track request to serialize only the fields that we want to update and
	 * no others.
	 * 
	 * @param request A valid Track instance
	 * 
	 * @return XML-based String based on the specified Track or null
	 *         if the argument passed is null.
	 */
	public String getXMLString(Track request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				addTrackForUpdate(request);

				mSerializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestString = mWriter.toString();

		}

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified DeviceInfo instance.
	 * 
	 * @param request A valid DeviceInfo instance
	 * 
	 * @return XML-based String based on the specified DeviceInfo or (if null is passed)
	 *         a default device info block set to "unknown".
	 */
	public String getXMLString(DeviceInfo request) {

		// A null argument still produces a complete block with both client fields set to
		// "unknown". This overload never returns null.
		if (request == null) {

			request = new DeviceInfo();

			request.setClientType("unknown");
			request.setClientVersion("unknown");

		}

		mWriter = new StringWriter();

		try {

			mSerializer.setOutput(mWriter);

			addDeviceInfo(request);

			mSerializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String requestString = mWriter.toString();

		return requestString;
	}

	/**
	 * Generates an XML-based String based on the specified SendUserId.Request instance.
	 * 
	 * @param request A valid SendUserId.Request instance
	 * 
	 * @return XML-based String based on the specified SendUserId.Request or
	 * 		   null if null is passed.
	 */
	public String getXMLString(final SendUserId.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				// The default namespace is bound to nameSpace on the root element only, and the
				// null-namespace child tags written by addTag inherit it. The binding must be set
				// before startTag to apply to that element.
				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.SENDUSERID.getTagName());

				addTag(Tag.EMAILADDRESS, request.getEmailAddress());

				mSerializer.endTag(nameSpace, Tag.SENDUSERID.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();
			}

			requestString = mWriter.toString();

		}

		return requestString;

	}

	/**
	 * Generates an XML-based String based on the specified SendValidationEmail.Request instance.
	 * 
	 * @param request A valid SendValidationEmail.Request instance
	 * 
	 * @return XML-based String based on the specified SendValidationEmail.Request or
	 * 		   null if null is passed.
	 */
	public String getXMLString(final SendValidationEmail.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.EMAILVALIDATION.getTagName());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.DESTINATION,
						request.getEmailAddress());

				// APPID is a fixed literal here, not a value taken from the request.
				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.APPID, "3S");

				mSerializer.endTag(nameSpace, Tag.EMAILVALIDATION.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();
			}

			requestString = mWriter.toString();

		}

		return requestString;

	}

	/**
	 * Generates an XML-based String based on the specified SNSAccount instance.
	 *
	 * @param account A valid SNSAccount instance
	 * 
	 * @return XML-based String based on the specified SNSAccount or
	 * 		   an empty string if null is passed.
	 */
	public String getXMLString(final SNSAccount account) {

		// Null gives an empty string here, where the id and registration overloads give null.
		// Callers must test for both.
		String requestString = "";

		if (account == null) {

			return requestString;

		} else {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.SNSACCOUNT.getTagName());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.APPID, account.getAppId());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.SNSAPPID, account.getSnsAppId());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.SNSUSERID, account.getSnsUserId());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.SNSPASSWORD, account.getSnsPassword());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.SNSACCOUNTNAME, account.getSnsAccountName());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.PASSWORDALWAYSREQUIRED,
						account.getPasswordAlwaysRequired());

				mSerializer.endTag(nameSpace, Tag.SNSACCOUNT.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();
			}

			requestString = mWriter.toString();

			return requestString;

		}
	}

	/**
	 * Generates an XML-based String based on the specified ResetPassword.Request instance.
	 * 
	 * @param request A valid ResetPassword.Request instance
	 * 
	 * @return XML-based String based on the specified ResetPassword.Request or
	 * 		   null if null is passed.
	 */
	public String getXMLString(final ResetPassword.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.RESETPASSWORD.getTagName());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.USERID, request.getUserId());

				mSerializer.endTag(nameSpace, Tag.RESETPASSWORD.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();
			}

			requestString = mWriter.toString();

		}

		return requestString;

	}

	/**
	 * Generates an XML-based String based on the specified UpdateUserRequiredInfo.Request instance.
	 * 
	 * @param request A valid UpdateUserRequiredInfo.Request instance
	 * 
	 * @return XML-based String based on the specified UpdateUserRequiredInfo.Request or
	 * 		   null if null is passed.
	 */
	public String getXMLString(final UpdateUserRequiredInfo.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.UPDATEUSERPROFILEREQUIREDINFOREQUEST.getTagName());

				// The authentication block is written only when both user and password are set.
				// Either one alone is dropped.
				if (request.getUser() != null && request.getPassword() != null) {

					mSerializer.startTag(nameSpace, Tag.AUTHENTICATION.getTagName());

					addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.USERID, request.getUser());
					addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.PASSWORD, request.getPassword());

					mSerializer.endTag(nameSpace, Tag.AUTHENTICATION.getTagName());

				}

				// The base profile block depends on the birth year alone, so month and day are
				// only ever sent inside a block that has a year.
				if (request.getBirthYear() != null) {

					mSerializer.startTag(nameSpace, Tag.BASEPROFILE.getTagName());
					addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.BIRTHYEAR, request.getBirthYear());
					addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.BIRTHMONTH, request.getBirthMonth());
					addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.BIRTHDAY, request.getBirthDay());
					mSerializer.endTag(nameSpace, Tag.BASEPROFILE.getTagName());

				}

				// The primary email block depends only on the address. The operation value is
				// built by string concatenation, so a null request type becomes the text "null".
				if (request.getEmailAddress() != null) {

					mSerializer.startTag(nameSpace,
							com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.PRIMARYEMAIL.getTagName());

					addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.OPERATION,
							"" + request.getEmailRequestType());
					addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.TYPE, request.getEmailAddressType());
					addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.EMAILADDRESS, request.getEmailAddress());

					mSerializer.endTag(nameSpace,
							com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.PRIMARYEMAIL.getTagName());

				}

				mSerializer.endTag(nameSpace, Tag.UPDATEUSERPROFILEREQUIREDINFOREQUEST.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();

				logger.error("Error serializing CreateUser.Request:", e);
			}

			requestString = mWriter.toString();

		}

		return requestString;

	}

	/**
	 * Generates an XML-based String based on the specified UpdateUserPrimaryEmail.Request instance.
	 * 
	 * @param request A valid UpdateUserPrimaryEmail.Request instance
	 * 
	 * @return XML-based String based on the specified UpdateUserPrimaryEmail.Request or
	 * 		   null if null is passed.
	 */
	public String getXMLString(final UpdateUserPrimaryEmail.Request request) {

		String requestString = null;

		if (request != null) {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.UPDATEUSERPRIMARYEMAILADDRESSSYSTEMOFRECORDREQUEST.getTagName());

				// Unlike the required-info request, the authentication and primary email blocks
				// are always written here, even when their values are empty.
				mSerializer.startTag(nameSpace, Tag.AUTHENTICATION.getTagName());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.USERID, request.getUser());
				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.PASSWORD, request.getPassword());

				mSerializer.endTag(nameSpace, Tag.AUTHENTICATION.getTagName());

				mSerializer.startTag(nameSpace,
						com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.PRIMARYEMAIL.getTagName());

				// The operation is the string form of the request type; a null type becomes
				// "null".
				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.OPERATION, "" + request.getRequestType());
				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.TYPE, request.getEmailAddressType());
				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.EMAILADDRESS, request.getEmailAddress());

				mSerializer.endTag(nameSpace,
						com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.PRIMARYEMAIL.getTagName());

				mSerializer.endTag(nameSpace, Tag.UPDATEUSERPRIMARYEMAILADDRESSSYSTEMOFRECORDREQUEST.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();

				logger.error("Error serializing CreateUser.Request:", e);
			}

			requestString = mWriter.toString();

		}

		return requestString;

	}

	/**
	 * Generates an XML-based String based on the specified UpdateUserProfile.Request instance.
	 * 
	 * @param request A valid UpdateUserProfile.Request instance
	 * 
	 * @return XML-based String based on the specified UpdateUserProfile.Request or
	 * 		   null if null is passed.
	 */
	public String getXMLString(final UpdateUserProfile.Request request) {

		String requestString = null;

		if (request != null) {

			// Every field below uses generateBlank true, so the same eight tags always appear,
			// even when a value is empty.
			Profile profile = request.getProfile();

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.USERPROFILE.getTagName());

				mSerializer.startTag(nameSpace, Tag.BASEPROFILE.getTagName());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.FIRSTNAME,
						profile.getFirstName(), true);

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.MIDDLENAME,
						profile.getMiddleName(), true);

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.LASTNAME,
						profile.getLastName(), true);

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.BIRTHYEAR,
						profile.getBirthYear(), true);

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.BIRTHMONTH,
						profile.getBirthMonth(), true);

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.BIRTHDAY,
						profile.getBirthDay(), true);

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.GENDER,
						profile.getGender(), true);

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.ABOUTME,
						profile.getAboutMe(), true);

				mSerializer.endTag(nameSpace, Tag.BASEPROFILE.getTagName());

				mSerializer.endTag(nameSpace, Tag.USERPROFILE.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();

				logger.error("Error serializing CreateUser.Request:", e);
			}

			requestString = mWriter.toString();

		}

		return requestString;

	}

	/**
	 * Generates an XML-based String based on the specified RemoveShare.Request instance.
	 * 
	 * @param request A valid RemoveShare.Request instance
	 * 
	 * @return XML-based String based on the specified RemoveShare.Request or
	 * 		   null if null is passed.
	 */
	public String getXMLString(final RemoveShare.Request request) {

		String requestString = null;

		if (request != null) {

			String shareCode = request.getShareCode();
			String resourceId = request.getShareEventId();

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.REMOVESHARE.getTagName());

				// An empty share code or resource id is left out, not sent as an empty element.
				addTag(Tag.SHARECODE, shareCode);
				addTag(Tag.RESOURCEID, resourceId);

				mSerializer.endTag(nameSpace, Tag.REMOVESHARE.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();

				logger.error("Error serializing CreateUser.Request:", e);
			}

			requestString = mWriter.toString();

		}

		return requestString;

	}

	/**
	 * Generates an XML-based String based on the specified GetOAuthUrl.Request instance.
	 * 
	 * @param request A valid GetOAuthUrl.Request instance
	 * 
	 * @return XML-based String based on the specified GetOAuthUrl.Request instance or
	 * 		   an empty string if null is passed.
	 */
	public String getXMLString(final GetOAuthUrl.Request request) {

		// Null gives an empty string, not null.
		String requestString = "";

		if (request == null) {

			return requestString;

		} else {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.GETOAUTHURL.getTagName());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.APPID, request.getAppId());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.SNSAPPID, request.getSnsAppId());

				mSerializer.endTag(nameSpace, Tag.GETOAUTHURL.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();
			}

			requestString = mWriter.toString();

			return requestString;

		}

	}

	/**
	 * Generates an XML-based String based on the specified ValidateEmail.Request instance.
	 * 
	 * @param request A valid ValidateEmail.Request instance
	 * 
	 * @return XML-based String based on the specified ValidateEmail.Request or
	 * 		   an empty string if null is passed.
	 */
	public String getXMLString(final ValidateEmail.Request request) {

		String requestString = "";

		if (request == null) {

			return requestString;

		} else {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.EMAILVALIDATION.getTagName());

				// APPID is a fixed literal here, not a value taken from the request.
				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.APPID, "IDM");

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.TOKEN, request.getToken());

				mSerializer.endTag(nameSpace, Tag.EMAILVALIDATION.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();
			}

			requestString = mWriter.toString();

			return requestString;

		}

	}

	/**
	 * Generates an XML-based String based on the specified CancelSubscription.Request instance.
	 * 
	 * @param request A valid CancelSubscription.Request instance
	 * 
	 * @return XML-based String based on the specified CancelSubscription.Request or
	 * 		   an empty string if null is passed.
	 */
	public String getXMLString(final CancelSubscription.Request request) {

		String requestString = "";

		if (request == null) {

			return requestString;

		} else {

			mWriter = new StringWriter();

			try {

				mSerializer.setOutput(mWriter);

				mSerializer.setPrefix("", nameSpace);

				mSerializer.startTag(nameSpace, Tag.CANCELSUBSCRIPTION.getTagName());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.HASHGUID, request.getUserHash());

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.OFFER, request.getOfferId());

				// A missing reason code is sent as OTHER, so EVENTCODE is present for a null code
				// or any listed constant.
				CancelSubscription.ReasonCode reasonCode = CancelSubscription.ReasonCode.OTHER;

				reasonCode = (request.getReasonCode() != null) ? request.getReasonCode(): reasonCode;

				switch (reasonCode) {

					case DID_NOT_LIKE:

						addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.EVENTCODE, "didnotlike");

						break;

					case DID_NOT_USE:

						addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.EVENTCODE, "donotuse");

						break;

					case DOES_NOT_WORK:

						addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.EVENTCODE, "doesnotwork");

						break;

					case SERVICE_TOO_SLOW:

						addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.EVENTCODE, "servicetooslow");

						break;

					case OTHER:

						addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.EVENTCODE, "other");

						break;

					// A constant without a case here writes no EVENTCODE element.
					default:

						break;

				}

				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.REASONDESCRIPTION,
						request.getReasonComments());

				// ACTION has the same fixed value for every cancellation sent through this method.
				addTag(com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag.ACTION, "CUSTOMER_CANCEL");

				mSerializer.endTag(nameSpace, Tag.CANCELSUBSCRIPTION.getTagName());

				mSerializer.endDocument();

			} catch (Exception e) {

				e.printStackTrace();
			}

			requestString = mWriter.toString();

			return requestString;

		}

	}

	/**
	 * Generates an XML-based block for the specified Media instances.
	 * 
	 * @param medias A valid list of Media instances
	 * @param idOnly If true, only the id of each Media instance is written.
	 *        
	 * @param wrapped If true, each Media instance will be wrapped in its own
	 *        media block.
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 * 
	 * Nothing is written if null or an empty list is passed.
	 */
	private void addMedias(List<Media> medias, boolean idOnly, boolean wrapped)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// Returning early means no empty MEDIAS wrapper is written for a null or empty list.
		if (medias == null || (medias != null && medias.size() < 1)) {

			return;
		}

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.MEDIAS.getTagName());

		for (Media media : medias) {

			if (wrapped) {

				// Per-item wrappers use a null namespace, so they carry no prefix and sit under
				// the default namespace set above. Without wrapping, each item's child tags follow
				// one another directly inside MEDIAS.
				mSerializer.startTag(null, Tag.MEDIA.getTagName());
			}

			addTag(Tag.ID, media.getId());

			// With idOnly the children stop after ID. Otherwise they follow this fixed order, with
			// empty strings omitted.
			if (!idOnly) {

				addTag(Tag.CREATIONDATE, media.getCreationDate());
				addTag(Tag.DESCRIPTION, media.getDescription());
				addTag(Tag.EXTENSION, media.getExtension());
				addTag(Tag.FORMAT, media.getFormat());
				addTag(Tag.NAME, media.getName());
				addTag(Tag.URL, media.getUrl());
				addTag(Tag.CONTENTSIZE, media.getContentSize());

				addPreviews(media.getPreviews());

				addMetadata(media.getMetadata());
			}

			if (wrapped) {

				mSerializer.endTag(null, Tag.MEDIA.getTagName());
			}

		}

		mSerializer.endTag(nameSpace, Tag.MEDIAS.getTagName());

	}

	/**
	 * Generates an XML-based block of ids for the specified Media instances.
	 * 
	 * @param medias A valid list of Media instances
	 * 
	 * @throws IOException
	 * 
	 * Nothing is written if null or an empty list is passed.
	 */
	private void addMediaIds(List<Media> medias)
			throws IOException {

		// A null or empty list writes nothing, so the request string is empty. Otherwise each item
		// adds one ID element; for example, three media give three ID elements inside MEDIAIDS.
		if (medias == null || (medias != null && medias.size() < 1)) {

			return;
		}

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.MEDIAIDS.getTagName());

		for (Media media : medias) {
			addTag(Tag.ID, media.getId());
		}

		mSerializer.endTag(nameSpace, Tag.MEDIAIDS.getTagName());

	}

	/**
	 * Generates an XML-based block for the specified File instances.
	 * 
	 * @param files A valid List of File instances
	 * 
	 * Nothing is written if null or an empty list is passed.
	 */
	private void addFiles(List<File> files, boolean idOnly, boolean wrapped)
			throws IllegalArgumentException, IllegalStateException, IOException {

		if (files == null || (files != null && files.size() < 1)) {

			return;
		}

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.FILES.getTagName());

		for (File file : files) {

			// Per-file wrappers use a null namespace and carry no prefix. With idOnly, only ID is
			// written for each file.
			if (wrapped) {

				mSerializer.startTag(null, Tag.FILE.getTagName());
			}

			addTag(Tag.ID, file.getId());

			if (!idOnly) {

				addTag(Tag.CREATIONDATE, file.getCreationDate());
				addTag(Tag.DESCRIPTION, file.getDescription());
				addTag(Tag.EXTENSION, file.getExtension());
				addTag(Tag.FORMAT, file.getFormat());
				addTag(Tag.NAME, file.getName());
				addTag(Tag.URL, file.getUrl());
				addTag(Tag.CONTENTSIZE, file.getContentSize());

				addPreviews(file.getPreviews());

				addMetadata(file.getMetadata());
			}

			if (wrapped) {

				mSerializer.endTag(null, Tag.FILE.getTagName());
			}
		}

		mSerializer.endTag(nameSpace, Tag.FILES.getTagName());

	}

	/**
	 * Generates an XML-based block of ids for the specified File instances.
	 * 
	 * @param files A valid List of File instances
	 * 
	 * Nothing is written if null or an empty list is passed.
	 */
	private void addFileIds(List<File> files) throws IOException {

		// A null or empty list writes nothing, so the request string is empty. Otherwise each file
		// adds one ID element inside FILEIDS.
		if (files == null || (files != null && files.size() < 1)) {

			return;
		}

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.FILEIDS.getTagName());

		for (File file : files) {
			addTag(Tag.ID, file.getId());
		}

		mSerializer.endTag(nameSpace, Tag.FILEIDS.getTagName());

	}

	/**
	 * Generates an XML-based block for the specified Track instances.
	 * 
	 * @param tracks A valid list of Track instances
	 * 
	 * Nothing is written if null or an empty list is passed.
	 */
	private void addTracks(List<Track> tracks, boolean idOnly, boolean wrapped)
			throws IllegalArgumentException, IllegalStateException, IOException {

		if (tracks == null || (tracks != null && tracks.size() < 1)) {

			return;
		}

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.TRACKS.getTagName());

		for (Track track : tracks) {

			if (wrapped) {

				// Per-track wrappers use a null namespace and carry no prefix. Unlike files and
				// media, the full form also writes INDEX.
				mSerializer.startTag(null, Tag.TRACK.getTagName());
			}

			addTag(Tag.ID, track.getId());

			if (!idOnly) {

				addTag(Tag.CREATIONDATE, track.getCreationDate());
				addTag(Tag.DESCRIPTION, track.getDescription());
				addTag(Tag.EXTENSION, track.getExtension());
				addTag(Tag.FORMAT, track.getFormat());
				addTag(Tag.INDEX, track.getIndex());
				addTag(Tag.NAME, track.getName());
				addTag(Tag.URL, track.getUrl());
				addTag(Tag.CONTENTSIZE, track.getContentSize());

				addPreviews(track.getPreviews());

				addMetadata(track.getMetadata());
			}

			if (wrapped) {

				mSerializer.endTag(null, Tag.TRACK.getTagName());
			}
		}

		mSerializer.endTag(nameSpace, Tag.TRACKS.getTagName());

	}

	/**
	 * Generates an XML-based block of ids for the specified Track instances.
	 * 
	 * @param tracks A valid list of Track instances
	 * 
	 * Nothing is written if null or an empty list is passed.
	 */
	private void addTrackIds(List<Track> tracks) throws IOException {

		// A null or empty list writes nothing, so the request string is empty. Otherwise each
		// track adds one ID element inside TRACKIDS.
		if (tracks == null || (tracks != null && tracks.size() < 1)) {

			return;
		}

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.TRACKIDS.getTagName());

		for (Track track : tracks) {
			addTag(Tag.ID, track.getId());
		}

		mSerializer.endTag(nameSpace, Tag.TRACKIDS.getTagName());

	}

	/**
	 * Generates a delete block for the specified file id.
	 * 
	 * @param fileId Identifier of the file for which the <delete> block will
	 *        be generated.
	 * 
	 * Nothing is written if null is passed.
	 */
	private void addFileForDeletion(String fileId)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// A null file id writes nothing, so the returned string is empty. The tag names here are
		// literals, not Tag constants.
		if (fileId == null) {

			return;
		}

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, "delete");

		mSerializer.startTag(null, "fileIDs");
		mSerializer.text(fileId);
		mSerializer.endTag(null, "fileIDs");

		mSerializer.endTag(nameSpace, "delete");

	}

	/**
	 * Generates an XML-based block for the specified Folder instance.
	 * 
	 * @param folder A Folder instance
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addFolder(Folder folder)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.FOLDER.getTagName());

		// Empty string fields are skipped, while SHARED is always written, as "true" or "false".
		addTag(Tag.ID, folder.getId());
		addTag(Tag.NAME, folder.getName());
		addTag(Tag.CREATIONDATE, folder.getCreationDate());
		addTag(Tag.SIZE, folder.getSize());
		addTag(Tag.COUNT, folder.getCount());
		addTag(Tag.DESCRIPTION, folder.getDescription());
		addTag(Tag.SHARED, folder.isShared());

		mSerializer.endTag(nameSpace, Tag.FOLDER.getTagName());

	}

	/**
	 * Generates an XML-based block for the specified Album instance.
	 * 
	 * @param album A Album instance
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addAlbum(Album album)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.ALBUM.getTagName());

		// Empty string fields are skipped, while SHARED is always written. Previews follow the
		// scalar fields inside ALBUM.
		addTag(Tag.ID, album.getId());
		addTag(Tag.NAME, album.getName());
		addTag(Tag.CREATIONDATE, album.getCreationDate());
		addTag(Tag.SIZE, album.getSize());
		addTag(Tag.COUNT, album.getCount());
		addTag(Tag.DESCRIPTION, album.getDescription());
		addTag(Tag.SHARED, album.isShared());

		addPreviews(album.getPreviews());

		mSerializer.endTag(nameSpace, Tag.ALBUM.getTagName());

	}

	/**
	 * Generates an XML-based block for the specified Playlist instance.
	 * 
	 * @param playlist A Playlist instance
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addPlaylist(Playlist playlist)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.PLAYLIST.getTagName());

		addTag(Tag.ID, playlist.getId());
		addTag(Tag.NAME, playlist.getName());
		addTag(Tag.CREATIONDATE, playlist.getCreationDate());
		addTag(Tag.SIZE, playlist.getSize());
		addTag(Tag.COUNT, playlist.getCount());
		addTag(Tag.DESCRIPTION, playlist.getDescription());
		addTag(Tag.SHARED, playlist.isShared());

		mSerializer.endTag(nameSpace, Tag.PLAYLIST.getTagName());

	}

	/**
	 * Generates an XML-based block for the fields in the File instance
	 * that will be used in the update File operation.
	 * 
	 * @param file The file instance
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addFileForUpdate(File file)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.FILE.getTagName());

		// Only name and description are written. An empty one is omitted, so the element may end
		// up with no children.
		addTag(Tag.NAME, file.getName());
		addTag(Tag.DESCRIPTION, file.getDescription());

		mSerializer.endTag(nameSpace, Tag.FILE.getTagName());

	}

	/**
	 * Generates an XML-based block for the fields in the Media instance
	 * that will be used in the update Media operation.
	 * 
	 * @param media The media instance
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addMediaForUpdate(Media media)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.MEDIA.getTagName());

		// Only name and description are written. An empty one is omitted, so the element may end
		// up with no children.
		addTag(Tag.NAME, media.getName());
		addTag(Tag.DESCRIPTION, media.getDescription());

		mSerializer.endTag(nameSpace, Tag.MEDIA.getTagName());

	}

	/**
	 * Generates an XML-based block for the fields in the Track instance
	 * that will be used in the update Track operation.
	 * 
	 * @param track The track instance
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addTrackForUpdate(Track track)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.TRACK.getTagName());

		// Only name, description and index are written. An empty name or description is omitted.
		addTag(Tag.NAME, track.getName());
		addTag(Tag.DESCRIPTION, track.getDescription());
		addTag(Tag.INDEX, track.getIndex());
		mSerializer.endTag(nameSpace, Tag.TRACK.getTagName());

	}

	/**
	 * Generates an XML-based block for the specified DeviceInfo instance.
	 * 
	 * @param deviceInfo The deviceInfo instance
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addDeviceInfo(DeviceInfo deviceInfo)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mSerializer.setPrefix("", nameSpace);

		mSerializer.startTag(nameSpace, Tag.DEVICEINFO.getTagName());

		addTag(Tag.CLIENTTYPE, deviceInfo.getClientType());
		addTag(Tag.CLIENTVERSION, deviceInfo.getClientVersion());

		mSerializer.endTag(nameSpace, Tag.DEVICEINFO.getTagName());

	}

	/**
	 * Generates a previews block of serialized Preview
	 * XML elements based on the specified list.
	 * 
	 * @param previews List of Preview objects to be serialized
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addPreviews(List<Preview> previews)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// A null or empty list returns before anything is written, so no empty PREVIEWS element
		// appears.
		if (previews == null || (previews != null && previews.size() < 1)) {

			return;
		}

		mSerializer.startTag("", Tag.PREVIEWS.getTagName());

		for (Preview preview : previews) {
			addPreview(preview);
		}

		mSerializer.endTag("", Tag.PREVIEWS.getTagName());

	}

	/**
	 * Generates a metadata list block of serialized Metadata
	 * XML elements based on the specified EnumMap.
	 * 
	 * @param map EnumMap of Metadata Key Key/Value pairs
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addMetadata(EnumMap<Metadata.Key, String> map)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// A null or empty map returns before anything is written, so no empty METADATALIST element
		// appears.
		if (map == null || (map != null && map.size() < 1)) {

			return;
		}

		mSerializer.startTag("", Tag.METADATALIST.getTagName());

		// EnumMap's key set iterates in the enum's declaration order. Metadata entries therefore
		// come out in that order, whatever order they were put into the map.
		Set<Metadata.Key> keys = map.keySet();

		for (Metadata.Key key : keys) {

			// Each entry is wrapped in a temporary Metadata so that the single-item overload
			// writes the same element layout for map entries and for Metadata objects.
			Metadata metadata = new Metadata();

			metadata.setKey(key);

			metadata.setValue(map.get(key));

			addMetadata(metadata);
		}

		mSerializer.endTag("", Tag.METADATALIST.getTagName());

	}

	/**
	 * Generates a preview block containing the Preview object's
	 * field properties and values.
	 * 
	 * @param preview The Preview to be serialized.
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addPreview(Preview preview)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mSerializer.startTag("", Tag.PREVIEW.getTagName());

		addTag(Tag.FORMAT, preview.getFormat());
		addTag(Tag.URL, preview.getUrl());
		addTag(Tag.WIDTH, preview.getWidth());
		addTag(Tag.HEIGHT, preview.getHeight());

		mSerializer.endTag("", Tag.PREVIEW.getTagName());

	}

	/**
	 * Generates a metadata block containing the Metadata object's
	 * key name and value.
	 * 
	 * @param metadata The Metadata to be serialized.
	 * 
	 * @throws IllegalArgumentException, IllegalStateException, IOException
	 */
	private void addMetadata(Metadata metadata)
			throws IllegalArgumentException, IllegalStateException, IOException {

		mSerializer.startTag("", Tag.METADATA.getTagName());

		// getKey() must be non-null here. The NAME child takes the key's getKeyName() value, and
		// an empty value is left out.
		addTag(Tag.NAME, metadata.getKey().getKeyName());
		addTag(Tag.VALUE, metadata.getValue());

		mSerializer.endTag("", Tag.METADATA.getTagName());

	}

	//-------------------------------------------------------------------------
	//Begin the methods that will be used to add tags.
	//-------------------------------------------------------------------------

	protected void addTag(Tag tag, boolean value, boolean generateBlank) throws IllegalArgumentException, IllegalStateException, IOException {

		// Primitives are converted by string concatenation, so true becomes "true", 1024L becomes
		// "1024" and 2.5 becomes "2.5". The result is never empty, so these tags are always
		// written whatever generateBlank says.
		addTag(tag, value + "", generateBlank);
	}

	protected void addTag(Tag tag, long value, boolean generateBlank) throws IllegalArgumentException, IllegalStateException, IOException {

		addTag(tag, value + "", generateBlank);
	}

	protected void addTag(Tag tag, double value, boolean generateBlank) throws IllegalArgumentException, IllegalStateException, IOException {

		addTag(tag, value + "", generateBlank);
	}

	protected void addTag(Tag tag, Date value, boolean generateBlank) throws IllegalArgumentException, IllegalStateException, IOException {

		if (value == null) {

			// A null date becomes an empty string, so the tag is omitted unless generateBlank is
			// true.
			addTag(tag, "", generateBlank);

		} else {

			// Formats with DATE_FORMAT in the JVM default time zone, with minutes and seconds
			// joined by a dot. A new formatter is made per call because SimpleDateFormat holds
			// mutable state and must not be shared between calls.
			addTag(tag, (new SimpleDateFormat(DATE_FORMAT)).format(value), generateBlank);
		}

	}

	/**
	 * All two-argument overloads pass generateBlank false, so empty strings, null strings and null
	 * dates are omitted.
	 */
	protected void addTag(Tag tag, boolean value) throws IllegalArgumentException, IllegalStateException, IOException {

		addTag(tag, value, false);
	}

	protected void addTag(Tag tag, long value) throws IllegalArgumentException, IllegalStateException, IOException {

		addTag(tag, value, false);
	}

	protected void addTag(Tag tag, double value) throws IllegalArgumentException, IllegalStateException, IOException {

		addTag(tag, value, false);
	}

	protected void addTag(Tag tag, Date value) throws IllegalArgumentException, IllegalStateException, IOException {

		addTag(tag, value, false);
	}

	protected void addTag(Tag tag, String value) throws IllegalArgumentException, IllegalStateException, IOException {

		addTag(tag, value, false);
	}

	/**
	 * Every simple element goes through this method. With generateBlank false, a null or empty
	 * value writes nothing at all. With true, the element is always written, and an empty string
	 * gives an empty element. The null namespace means the tag carries no prefix and falls under
	 * the default namespace declared by the enclosing element.
	 */
	protected void addTag(Tag tag, String value, boolean generateBlank) throws IllegalArgumentException, IllegalStateException, IOException {

		if (!generateBlank) {

			if (value == null || value.length() == 0) {
				return;
			}
		}

		value = (value == null) ? "" : value;

		mSerializer.startTag(null, tag.getTagName());

		mSerializer.text(value);

		mSerializer.endTag(null, tag.getTagName());

	}

	protected void addTag(String namespace, Tag tag, String value) throws IllegalArgumentException, IllegalStateException, IOException {

		addTag(namespace, tag, value, false);
	}

	protected void addTag(String namespace, Tag tag, String value, boolean generateBlank) throws IllegalArgumentException, IllegalStateException, IOException {

		if (!generateBlank) {

			if (value == null || value.length() == 0) {

				return;
			}

		}

		// Like the null-namespace variant, this one turns a null value into an empty string
		// first. A blank tag requested with generateBlank true is therefore written as an empty
		// element.
		value = (value == null) ? "" : value;

		mSerializer.startTag(namespace, tag.getTagName());
		mSerializer.text(value);
		mSerializer.endTag(namespace, tag.getTagName());

	}

	private void addShareObject(ShareObject shareObject)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// Share requests use an empty default namespace instead of nameSpace. The share, title,
		// description, shareMessage and content elements therefore carry no namespace, and
		// setNameSpace has no effect on this document.
		mSerializer.setPrefix("", "");
		// Binds the ns2 prefix to the types namespace. Every element below that is started with
		// this same URI then carries the ns2 prefix. The literal passed at each of those calls
		// must match this one exactly, or the element will not be written under ns2.
		mSerializer.setPrefix("ns2", "http://ns.example/2010/3s/types");

		mSerializer.startTag("", Tag.SHARE.getTagName());

		//Map each share title tag.
		addTag("", Tag.TITLE, shareObject.getTitle(), true);

		//Generate default description if none supplied.
		String description = shareObject.getDescription();

		// A description that is null, empty or only whitespace is replaced, so the description
		// element always has text.
		if (description == null || description.trim().equals("")) {

			description = "Sharing";
		}

		addTag("", Tag.DESCRIPTION, description, true);

		//Generate the SNS elements if they exist.
		boolean anyMS = false;

		// The SNSSITES wrapper is written only for a non-null, non-empty list, so no empty wrapper
		// appears.
		if (shareObject.getSns() != null && shareObject.getSns().size() > 0) {

			mSerializer.startTag("", Tag.SNSSITES.getTagName());

			for (ShareSNSTarget sns : shareObject.getSns()) {

				mSerializer.startTag("http://ns.example/2010/3s/types", Tag.SNSSITE.getTagName());
				addTag("http://ns.example/2010/3s/types", Tag.SNSACCOUNTID, sns.getSnsUserId());
				addTag("http://ns.example/2010/3s/types", Tag.SNSSITEUID, sns.getSnsAppId());
				addTag("http://ns.example/2010/3s/types", Tag.SHARECONTENTASLINK, sns.getAsLink().toString());
				mSerializer.endTag("http://ns.example/2010/3s/types", Tag.SNSSITE.getTagName());

				// The check ignores case, so "ms" and "Ms" also count. One such target anywhere in
				// the list is enough to emit the privacy element below.
				if ("MS".equalsIgnoreCase(sns.getSnsAppId())) {

					anyMS = true;

				}
			}

			mSerializer.endTag("", Tag.SNSSITES.getTagName());
		}

		//Generate MS Privacy setting if nec.
		if (anyMS) {

			// Privacy is written only when an "MS" target was seen and a privacy value is set. Any
			// value other than PRIVATE is sent as "public".
			if (shareObject.getPrivacy() != null) {

				ShareObject.PrivacyType privacy = shareObject.getPrivacy();

				addTag("http://ns.example/2010/3s/types", Tag.SHARINGOPTION,
					privacy == ShareObject.PrivacyType.PRIVATE ? "private" : "public");

			}

		}

		//Generate email part if it exists.
		if (shareObject.getEmail() != null) {

			// One EMAILADDRESS element is written per recipient in getTo(), and each repeats the
			// sender, link flag, body and subject. For example, three recipients produce three
			// full copies. An empty sender, body or subject is left out of every copy.
			mSerializer.startTag("", Tag.EMAILADDRESSES.getTagName());

			ShareEmailTarget emailTarget = shareObject.getEmail();

			for (String to : emailTarget.getTo()) {

				mSerializer.startTag("http://ns.example/2010/3s/types", Tag.EMAILADDRESS.getTagName());
				addTag("http://ns.example/2010/3s/types", Tag.FROM, emailTarget.getFrom());
				addTag("http://ns.example/2010/3s/types", Tag.SHARECONTENTASLINK, emailTarget.getAsLink().toString());
				addTag("http://ns.example/2010/3s/types", Tag.MESSAGETEXT, emailTarget.getBody());
				addTag("http://ns.example/2010/3s/types", Tag.TO, to);
				addTag("http://ns.example/2010/3s/types", Tag.SUBJECT, emailTarget.getSubject());
				mSerializer.endTag("http://ns.example/2010/3s/types", Tag.EMAILADDRESS.getTagName());

			}

			mSerializer.endTag("", Tag.EMAILADDRESSES.getTagName());
		}

		//Add the shareMessage.
		addTag("", Tag.SHAREMESSAGE, shareObject.getShareMessage(), true);

		//Add the content element.
		mSerializer.startTag("", Tag.CONTENT.getTagName());

		// The content element is always written, even when it holds no ids. Each id becomes its
		// own child element, and null or empty ids are skipped. A null list is skipped entirely.
		if (shareObject.getMedia() != null) {

			for (String media : shareObject.getMedia()) {

				addTag("", Tag.MEDIA, media);

			}

		}

		if (shareObject.getTracks() != null) {

			for (String track : shareObject.getTracks()) {
				addTag("", Tag.TRACKS, track);
			}

		}

		if (shareObject.getFiles() != null) {

			for (String file : shareObject.getFiles()) {
				addTag("", Tag.FILES, file);
			}

		}

		if (shareObject.getAlbums() != null) {

			for (String album : shareObject.getAlbums()) {
				addTag("", Tag.ALBUMS, album);
			}

		}

		if (shareObject.getPlaylists() != null) {

			for (String playlist : shareObject.getPlaylists()) {
				addTag("", Tag.PLAYLISTS, playlist);
			}

		}

		if (shareObject.getFolders() != null) {

			for (String folder : shareObject.getFolders()) {
				addTag("", Tag.FOLDERS, folder);
			}

		}

		mSerializer.endTag("", Tag.CONTENT.getTagName());
		mSerializer.endTag("", Tag.SHARE.getTagName());

	}

	/**
	 * Sets the value of the nameSpace property.
	 * 
	 * @param nameSpace The new value of the nameSpace property.
	 */
	public void setNameSpace(String nameSpace) {
		// The new value applies from the next serialization onward. The share document does not
		// use it.
		this.nameSpace = nameSpace;
	}

	/**
	 * Returns the value of the nameSpace property.
	 * 
	 * @return The value of the nameSpace property.
	 */
	public String getNameSpace() {
		return nameSpace;
	}

}
