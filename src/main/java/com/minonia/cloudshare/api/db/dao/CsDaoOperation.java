/*
 * Mirrors share records into a content provider and rebuilds them from it. insertShare flattens
 * one share into rows of six tables (shares, owners, resource summary groups, resources, links and
 * members), tagging each row with the share uid and every row but members with a direction string.
 * queryShares reads the share rows for one direction, optionally filtered and limited, and for
 * each one joins back its owners, members, summary groups, sample resources and their links into
 * ShareDescriptionItem objects. deleteShare, deleteMembers and clearShares remove the same rows by
 * share uid and direction, or wipe every table. The insert helpers pass one ContentValues instance
 * along, and each helper clears it after every insert.
 */
package com.minonia.cloudshare.api.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridato.lcc.cs.model.Link;
import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.ResourceSummaryGroup;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.model.User;
import com.minonia.cloudshare.api.db.provider.CsDbSchema;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareMemberDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Each public method calls the resolver directly with no batching, so every insert or delete is
 * handed to the provider as soon as it is built.
 */
public class CsDaoOperation {

	private final Context context;
	protected Log log;
	private final ContentResolver contentResolver;

	private final ArrayList<ContentProviderOperation> operations = null;
	/**
	 * Dates are stored as text in this fixed-width pattern and parsed back with the same instance,
	 * so the stored strings sort in time order for the last_modified_date ordering.
	 */
	protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

	protected static final String whereDirection = String.format("%s=?", "direction");
	/**
	 * The placeholder order is share uid, source, resource id, direction, and any argument array
	 * passed with it must follow that order.
	 */
	protected static final String whereLinkKey = String.format("%s=? AND %s=? AND %s=? AND %s=?", "share_uid",
			"source", "resource_id", "direction");
	/**
	 * The order here is share uid, direction, resource id, which differs from the link key, so the
	 * argument arrays for the two keys are not interchangeable.
	 */
	protected static final String whereResourceKey = String.format("%s=? AND %s=? AND %s=?", "share_uid",
			"direction", "resource_id");
	/**
	 * This is the same text as the owner key: rows in both tables are found by share uid plus
	 * direction.
	 */
	protected static final String whereSummaryGroupKey = String.format("%s=? AND %s=?", "share_uid",
			"direction");
	protected static final String whereShareUid = String.format("%s=?", "share_uid");
	protected static final String whereOwnerKey = String.format("%s=? AND %s=?", "share_uid",
			"direction");

	/**
	 * The resolver is fetched once here and reused by every method, so the context must be
	 * non-null.
	 */
	public CsDaoOperation(Context context, Log log) {
		this.context = context;
		this.log = log;
		this.contentResolver = this.context.getContentResolver();
	}

	/**
	 * A null share is ignored. The share row is written first, then the owner, the sharer, the
	 * summary groups, the members and the resources, each as a separate provider insert. The type
	 * argument is stored in the direction column of every row except member rows.
	 */
	public final void insertShare(String type, Share object) {
		if (object != null) {
			ContentValues contentValues = new ContentValues();

			String shareUid = object.getUid();
			contentValues.put("share_uid", shareUid);
			contentValues.put("creation_date", dateFormat.format(object.getCreationDate()));
			contentValues.put("expires_in", object.getExpiresIn());
			contentValues.put("last_modified_date", dateFormat.format(object.getLastModifiedDate()));
			contentValues.put("direction", type);
			contentValues.put("inbound_last_modified", dateFormat.format(object.getInboundLastModifiedDate()));
			contentValues.put("visibility", object.getVisibility());
			contentValues.put("total_members_count", object.getTotalMemberCount());
			// Only inbound-style directions record a view flag, and a null flag is stored as
			// false.
			if (isInboundDirection(type)) {
				contentValues.put("is_viewed",
						(object.isViewedSinceShareLastModified() != null && object.isViewedSinceShareLastModified()) ? true : false);
			}
			contentResolver.insert(CsDbSchema.Shares.CONTENT_URI, contentValues);
			// Clearing is needed because the same ContentValues is reused for every following row,
			// and keys such as visibility would otherwise be carried into the owner insert.
			contentValues.clear();

			User owner = object.getOwner();
			if (owner != null) {
				contentValues.put("share_uid", shareUid);
				contentValues.put("direction", type);
				contentValues.put("first_name", owner.getFirstName());
				contentValues.put("last_name", owner.getLastName());
				contentValues.put("email_address", owner.getEmail());
				contentValues.put("phone_number", owner.getPhoneNumber());

				// The type column doubles as the owner's uid. When the uid is empty the owner
				// marker is stored instead, and queryShares turns either form back into the owner.
				if (TextUtils.isEmpty(owner.getUid())) {
					contentValues.put("type", "_OWNER_STATUS_");
				} else {
					contentValues.put("type", owner.getUid());
				}
				contentResolver.insert(CsDbSchema.Owners.CONTENT_URI, contentValues);
				contentValues.clear();
			}
			User sharer = object.getSharer();
			if (sharer != null) {
				contentValues.put("share_uid", shareUid);
				contentValues.put("direction", type);
				contentValues.put("first_name", sharer.getFirstName());
				contentValues.put("last_name", sharer.getLastName());
				contentValues.put("email_address", sharer.getEmail());
				contentValues.put("phone_number", sharer.getPhoneNumber());
				// The sharer lives in the owners table and is told apart from the owner only by
				// this marker in the type column.
				contentValues.put("type", "_SHARER_STATUS_");
				contentResolver.insert(CsDbSchema.Owners.CONTENT_URI, contentValues);
				contentValues.clear();
			}
			Vector<ResourceSummaryGroup> summaries = object.getResourceSummaryGroupList();
			if (summaries != null) {
				// The cleared ContentValues is handed on so a single instance serves every row,
				// and each helper leaves it cleared after each insert.
				insertResourceSummaryGroups(type, shareUid, summaries, contentValues);
			}
			Vector<Member> members = object.getMemberList();
			if (members != null) {
				insertMembers(shareUid, members, contentValues);
			}
			Vector<Resource> resources = object.getResourceList();
			if (resources != null) {
				insertResources(type, shareUid, resources, contentValues);
			}
		}
	}

	/**
	 * These directions carry the viewed flag and the owner rows. queryShares uses the same test,
	 * so changing this list changes both writing and reading.
	 */
	private static boolean isInboundDirection(String type) {
		return "inbound_outbound".equals(type) || "inbound".equals(type)
				|| "unviewed".equals(type);
	}

	/**
	 * Each group becomes one summary row. Its sample resource, if any, is then inserted as a full
	 * resource row so queryShares can find it again by resource id. Count and subtype are left out
	 * of the row when null.
	 */
	private void insertResourceSummaryGroups(String type, String shareUid, Vector<ResourceSummaryGroup> items, ContentValues contentValues) {
		for (ResourceSummaryGroup item : items) {
			if (item.getSample() != null) {
				contentValues.put("resource_id", item.getSample().getResourceId());
			}
			contentValues.put("share_uid", shareUid);
			contentValues.put("direction", type);
			if (item.getCount() != null) {
				contentValues.put("count", item.getCount());
			}
			contentValues.put("type", item.getType());
			if (item.getSubType() != null) {
				contentValues.put("subtype", item.getSubType());
			}
			contentResolver.insert(CsDbSchema.ResourceSummaryGroups.CONTENT_URI, contentValues);
			// The instance is cleared before insertResource, which fills the same ContentValues
			// from scratch.
			contentValues.clear();
			if (item.getSample() != null) {
				insertResource(type, shareUid, item.getSample(), contentValues);
			}
		}
	}

	private void insertResources(String type, String shareUid, Vector<Resource> items, ContentValues contentValues) {
		for (Resource item : items) {
			insertResource(type, shareUid, item, contentValues);
		}
	}

	/**
	 * Writes one resource row, then one link row per link tagged with source "resources". Link
	 * rows are keyed by resource id rather than resource uid, which matches the lookups made with
	 * whereLinkKey.
	 */
	private void insertResource(String type, String shareUid, Resource item, ContentValues contentValues) {
		contentValues.put("resource_uid", item.getUid());
		contentValues.put("share_uid", shareUid);
		contentValues.put("direction", type);
		contentValues.put("name", item.getName());
		contentValues.put("type", item.getType());
		contentValues.put("subtype", item.getSubType());
		contentValues.put("mime_type", item.getMimeType());
		contentValues.put("resource_id", item.getResourceId());
		contentValues.put("location", item.getLocation());
		contentValues.put("resource_last_modified_date", dateFormat.format(item.getLastModifiedDate()));
		contentValues.put("content_token", item.getContentToken());
		if (item.getSize() != null) {
			contentValues.put("size", item.getSize());
		}
		contentResolver.insert(CsDbSchema.Resources.CONTENT_URI, contentValues);
		contentValues.clear();
		// LINKS
		for (Link itemLink : (Vector<Link>) item.getLinks()) {
			contentValues.put("share_uid", shareUid);
			contentValues.put("direction", type);
			contentValues.put("resource_id", item.getResourceId());
			contentValues.put("source", "resources");
			contentValues.put("rel", itemLink.getRel());
			contentValues.put("href", itemLink.getHref());
			contentResolver.insert(CsDbSchema.Links.CONTENT_URI, contentValues);
			contentValues.clear();
		}
	}

	/**
	 * Member rows carry no direction column, so a share's members are shared by every direction
	 * the share is stored under. For the same reason deleteShare removes them by share uid alone.
	 */
	private void insertMembers(String shareUid, Vector<Member> items, ContentValues contentValues) {
		for (Member item : items) {
			contentValues.put("share_uid", shareUid);
			contentValues.put("first_name", item.getFirstName());
			contentValues.put("last_name", item.getLastName());
			contentValues.put("email_address", item.getEmail());
			contentValues.put("phone_number", item.getPhoneNumber());
			contentValues.put("invite_key", item.getInviteKey());
			contentValues.put("membership_status", item.getMembershipStatus());
			contentValues.put("is_viewed", item.getViewedSinceShareLastModified());
			contentValues.put("contact_guid", item.getContactId());
			contentValues.put("group_guid", item.getGroupId());
			contentResolver.insert(CsDbSchema.Members.CONTENT_URI, contentValues);
			contentValues.clear();
		}
	}

	/**
	 * Returns null when the provider gives no cursor. count limits how many items are returned and
	 * does not count the excluded share. With reverse set, the cursor is walked from its end and
	 * the list is reversed afterwards. For example, with rows A to E, count 2 and reverse set, the
	 * walk visits E then D, and the result is D, E.
	 */
	public final List<ShareDescriptionItem> queryShares(String type, Date dateFrom, Date dateTo, Integer count, boolean reverse,
			String excludedShareUid, String includedShareUid) {
		Cursor cursorShares = null;
		Cursor cursorResourceSummaryGroups = null;
		Cursor cursorResources = null;
		Cursor cursorMember = null;
		Cursor cursorOwenrs = null;
		ArrayList<ShareDescriptionItem> result = null;
		try {
			StringBuffer where = new StringBuffer();
			where.append(whereDirection);
			// The share uid filter is added only for a non-empty uid, and its argument is appended
			// in the same position below.
			if (!TextUtils.isEmpty(includedShareUid)) {
				where.append(" AND share_uid").append("=?");
			}
			// The date filter applies only when both bounds are given; a single bound is ignored.
			if (dateFrom != null && dateTo != null) {
				where.append(" AND (last_modified_date").append(" BETWEEN ? AND ?)");
			}
			String selection = where.toString();

			ArrayList<String> selectionArgs = new ArrayList<String>();
			selectionArgs.add(type);
			if (!TextUtils.isEmpty(includedShareUid)) {
				selectionArgs.add(includedShareUid);
			}
			if (dateFrom != null && dateTo != null) {
				selectionArgs.add(dateFormat.format(dateTo));
				selectionArgs.add(dateFormat.format(dateFrom));
			}

			String[] arrSelectionArgs = selectionArgs.toArray(new String[] {});

			String sortOrder = null;
			// A descending sort is requested only when a positive limit is given. Otherwise rows
			// come in the provider's default order.
			if (count != null && count > 0) {
				sortOrder = "last_modified_date DESC ";
			}
			// A null projection returns every column, which the reads by column name below rely
			// on.
			cursorShares = this.contentResolver.query(CsDbSchema.Shares.CONTENT_URI, null, selection, arrSelectionArgs, sortOrder);
			if (cursorShares == null) {
				return result;
			}

			result = new ArrayList<ShareDescriptionItem>();
			ShareDescriptionItem item = null;
			String shareUid = null;
			int itemCount = 0;
			// moveToLast followed by moveToNext leaves the cursor past the last row, so the first
			// moveToPrevious in the loop lands on the last row. On an empty cursor, moveToPrevious
			// fails at once.
			if (reverse) {
				cursorShares.moveToLast();
				cursorShares.moveToNext();
			}
			// itemCount is post-incremented inside the test, so with count 2 the third check
			// compares 2 < 2 and stops. The limit is checked before the cursor moves, so no row is
			// consumed once the limit is reached. A null count reads every row.
			while ((count == null || itemCount++ < count) && (reverse ? cursorShares.moveToPrevious() : cursorShares.moveToNext())) {
				item = new ShareDescriptionItem();
				shareUid = cursorShares.getString(cursorShares.getColumnIndex("share_uid"));
				if (TextUtils.equals(shareUid, excludedShareUid)) {
					// skip item
					--itemCount;
					continue;
				}
				// The share uid is carried in the item's content token field.
				item.setContentToken(shareUid);
				item.setVisibility(cursorShares.getString(cursorShares.getColumnIndex("visibility")));
				item.setExpiresIn(cursorShares.getInt(cursorShares.getColumnIndex("expires_in")));
				item.setTotalMemberCount(cursorShares.getInt(cursorShares.getColumnIndex("total_members_count")));

				String strDate = null;

				// Each date column is optional, and empty or null text leaves the field unset. A
				// malformed value throws ParseException, which ends the whole query in the outer
				// catch.
				strDate = cursorShares.getString(cursorShares.getColumnIndex("expiration_date"));
				if (!TextUtils.isEmpty(strDate)) {
					item.setExpirationDate(dateFormat.parse(strDate));
				}

				strDate = cursorShares.getString(cursorShares.getColumnIndex("creation_date"));
				if (!TextUtils.isEmpty(strDate)) {
					item.setCreationDate(dateFormat.parse(strDate));
				}

				strDate = cursorShares.getString(cursorShares.getColumnIndex("inbound_last_modified"));
				if (!TextUtils.isEmpty(strDate)) {
					item.setInboundLastModifiedDate(dateFormat.parse(strDate));
				}

				strDate = cursorShares.getString(cursorShares.getColumnIndex("last_modified_date"));
				if (!TextUtils.isEmpty(strDate)) {
					item.setLastModifiedDate(dateFormat.parse(strDate));
				}

				if (isInboundDirection(type)) {
					boolean isViewed = false;
					// If reading the flag fails, the error is printed and the share is treated as
					// not viewed.
					try {
						isViewed = cursorShares.getInt(cursorShares.getColumnIndex("is_viewed")) == 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
					item.setViewedSinceShareLastModified(isViewed);

					// Owners
					cursorOwenrs = contentResolver.query(CsDbSchema.Owners.CONTENT_URI, null, whereOwnerKey, new String[] { shareUid, type }, null);
					if (cursorOwenrs != null) {
						try {
							while (cursorOwenrs.moveToNext()) {
								com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User owner = new com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User();
								owner.setFirstName(cursorOwenrs.getString(cursorOwenrs.getColumnIndex("first_name")));
								owner.setLastName(cursorOwenrs.getString(cursorOwenrs.getColumnIndex("last_name")));
								owner.setPhoneNumber(cursorOwenrs.getString(cursorOwenrs.getColumnIndex("phone_number")));
								owner.setEmail(cursorOwenrs.getString(cursorOwenrs.getColumnIndex("email_address")));

								String ownerType = cursorOwenrs.getString(cursorOwenrs.getColumnIndex("type"));
								if ("_SHARER_STATUS_".equals(ownerType)) {
									item.setSharer(owner);
								} else if ("_OWNER_STATUS_".equals(ownerType)) {
									item.setOwner(owner);
								} else {
									owner.setUid(ownerType);
									item.setOwner(owner);
								}
							}
						} finally {
							cursorOwenrs.close();
						}
					}
				}

				// Members
				if ("outbound".equalsIgnoreCase(type) || "inbound_outbound".equalsIgnoreCase(type)) {
					cursorMember = this.contentResolver.query(CsDbSchema.Members.CONTENT_URI, null, whereShareUid, new String[] { shareUid }, null);
					if (cursorMember != null) {
						ArrayList<ShareMemberDescriptionItem> list = new ArrayList<ShareMemberDescriptionItem>();
						try {
							while (cursorMember.moveToNext()) {
								ShareMemberDescriptionItem member = new ShareMemberDescriptionItem();
								member.setFirstName(cursorMember.getString(cursorMember.getColumnIndex("first_name")));
								member.setLastName(cursorMember.getString(cursorMember.getColumnIndex("last_name")));
								member.setMembershipStatus(cursorMember.getString(cursorMember.getColumnIndex("membership_status")));
								member.setPhoneNumber(cursorMember.getString(cursorMember.getColumnIndex("phone_number")));
								member.setEmail(cursorMember.getString(cursorMember.getColumnIndex("email_address")));
								member.setInviteKey(cursorMember.getString(cursorMember.getColumnIndex("invite_key")));
								boolean isViewed = cursorMember.getInt(cursorMember.getColumnIndex("is_viewed")) == 1;
								member.setViewedSinceShareLastModified(isViewed);
								member.setUid(cursorMember.getString(cursorMember.getColumnIndex("_uid")));
								member.setContactId(cursorMember.getString(cursorMember.getColumnIndex("contact_guid")));
								member.setGroupId(cursorMember.getString(cursorMember.getColumnIndex("group_guid")));
								list.add(member);
							}
						} finally {
							cursorMember.close();
						}
						// When members are found, their number replaces the total read from the
						// share row. An empty result keeps the stored total.
						if (list.size() > 0) {
							item.setMember(list);
							item.setTotalMemberCount(list.size());
						}
					}
				}

				// ResourceSummaryGroups

				List<com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup> resourceSummaryGroups = new ArrayList<com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup>();
				List<ShareResourceDescriptionItem> resources = new ArrayList<ShareResourceDescriptionItem>();
				int totalResourceCount = 0;

				// Each group row names a resource id. The first matching resource row becomes the
				// group's sample and is also collected into the item's resource list.
				// totalResourceCount sums the group counts, so groups of 3 and 5 give 8.
				try {
					cursorResourceSummaryGroups = this.contentResolver.query(CsDbSchema.ResourceSummaryGroups.CONTENT_URI, null,
							whereSummaryGroupKey, new String[] { shareUid, type }, null);

					if (cursorResourceSummaryGroups != null) {
						while (cursorResourceSummaryGroups.moveToNext()) {
							String resourceId;
							String subtype;
							String resourcesType;
							int count2;
							com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup resourceSummaryGroup = new com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup();
							count2 = cursorResourceSummaryGroups.getInt(cursorResourceSummaryGroups
									.getColumnIndex("count"));
							resourceSummaryGroup.setCount(count2);
							totalResourceCount += count2;
							resourcesType = cursorResourceSummaryGroups.getString(cursorResourceSummaryGroups
									.getColumnIndex("type"));
							resourceSummaryGroup.setType(resourcesType);
							subtype = cursorResourceSummaryGroups.getString(cursorResourceSummaryGroups
									.getColumnIndex("subtype"));
							resourceSummaryGroup.setSubType(subtype);
							resourceId = cursorResourceSummaryGroups.getString(cursorResourceSummaryGroups
									.getColumnIndex("resource_id"));

							try {
								cursorResources = this.contentResolver.query(CsDbSchema.Resources.CONTENT_URI, null, whereResourceKey,
										new String[] { shareUid, type, resourceId }, null);

								if (cursorResources != null) {
									// Only the first matching resource row is used, even if
									// several rows share the key.
									if (cursorResources.moveToNext()) {
										ShareResourceDescriptionItem resource = new ShareResourceDescriptionItem();
										resource.setUid(cursorResources.getString(cursorResources.getColumnIndex("resource_uid")));
										resource.setName(cursorResources.getString(cursorResources.getColumnIndex("name")));
										resource.setType(cursorResources.getString(cursorResources.getColumnIndex("type")));
										resource.setSubType(cursorResources.getString(cursorResources.getColumnIndex("subtype")));
										resource.setMimeType(cursorResources.getString(cursorResources.getColumnIndex("mime_type")));
										resource.setLocation(cursorResources.getString(cursorResources.getColumnIndex("location")));
										resource.setContentToken(cursorResources.getString(cursorResources
												.getColumnIndex("content_token")));
										resource.setResourceId(cursorResources.getString(cursorResources
												.getColumnIndex("resource_id")));
										resource.setSize(cursorResources.getLong(cursorResources.getColumnIndex("size")));
										String tim = cursorResources.getString(cursorResources.getColumnIndex("resource_last_modified_date"));
										if (!TextUtils.isEmpty(tim)) {
											resource.setLastModifiedDate(dateFormat.parse(tim));
										}

										// LINKS
										Cursor cursor_links = null;
										try {
											// The projection fixes rel and href at indexes 0 and
											// 1, which the loop reads by position. The arguments
											// follow the placeholder order of whereLinkKey and use
											// the resource id read back from the row.
											cursor_links = this.contentResolver.query(CsDbSchema.Links.CONTENT_URI,
													new String[] { "rel", "href" }, whereLinkKey,
													new String[] { shareUid, "resources", resource.getResourceId(), type }, null);
											if (cursor_links != null) {
												List<com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link> links = new ArrayList<com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link>();
												String Rel;
												String Href;
												while (cursor_links.moveToNext()) {
													Rel = cursor_links.getString(0);
													Href = cursor_links.getString(1);
													links.add(new com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link(Rel, Href));
												}
												if (links.size() > 0) {
													resource.setLinks(links);
												}
											}
										} catch (Exception e) {
											// a failed link lookup keeps the resource without links
										} finally {
											if (cursor_links != null) {
												cursor_links.close();
											}
										}
										resourceSummaryGroup.setSample(resource);
										resources.add(resource);
									}
								}
							} catch (Exception e) {
								// a resource that cannot be read leaves the group without a sample
							} finally {
								if (cursorResources != null) {
									cursorResources.close();
									// The cursor is reset to null so that, if the next group's
									// query throws, this finally block does not close the
									// already-closed cursor again.
									cursorResources = null;
								}
							}
							// The group is added even when no sample could be read, so its count
							// still reaches the total.
							resourceSummaryGroups.add(resourceSummaryGroup);
						}
						// The summary list and total are set only when at least one group row was
						// read.
						if (resourceSummaryGroups.size() > 0) {
							item.setResourcesSummaryGroup(resourceSummaryGroups);
							item.setTotalResourceCount(totalResourceCount);
						}
					}
				} finally {
					if (cursorResourceSummaryGroups != null) {
						cursorResourceSummaryGroups.close();
						cursorResourceSummaryGroups = null;
					}
				}

				if (resources.size() > 0) {
					item.setResources(resources);
				}

				result.add(item);
			}
			// Reversing restores the cursor's order after a backwards walk.
			if (reverse) {
				Collections.reverse(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursorShares != null) {
				cursorShares.close();
			}
		}

		return result;
	}

	/**
	 * A null uid does nothing. Share, resource, owner, link and summary group rows are removed by
	 * uid and direction, while member rows are removed by uid alone. String.valueOf turns a null
	 * shareType into the text "null".
	 */
	public final void deleteShare(String shareUid, String shareType) {
		if (shareUid != null) {
			// Where all records with shareUid
			// Shares records
			// Owner records
			// Resource records
			// Resource link records
			// Group summary records
			String whereExpression = "share_uid=?";
			String whereAndDirExpression = "share_uid=? AND direction=?";
			String[] whereArgs = new String[] { shareUid };
			String[] whereAndDirArgs = new String[] { shareUid, String.valueOf(shareType) };

			this.contentResolver.delete(CsDbSchema.Shares.CONTENT_URI, whereAndDirExpression, whereAndDirArgs);
			this.contentResolver.delete(CsDbSchema.Resources.CONTENT_URI, whereAndDirExpression, whereAndDirArgs);
			this.contentResolver.delete(CsDbSchema.Owners.CONTENT_URI, whereAndDirExpression, whereAndDirArgs);
			this.contentResolver.delete(CsDbSchema.Links.CONTENT_URI, whereAndDirExpression, whereAndDirArgs);
			this.contentResolver.delete(CsDbSchema.ResourceSummaryGroups.CONTENT_URI, whereAndDirExpression, whereAndDirArgs);
			this.contentResolver.delete(CsDbSchema.Members.CONTENT_URI, whereExpression, whereArgs);
		}
	}

	/**
	 * Deletes one member row per key, matched on share uid and the member's _uid column, which
	 * queryShares exposes as the member uid. A null uid, or a null or empty key array, does
	 * nothing.
	 */
	public final void deleteMembers(String shareUid, String[] memberShareKey) {
		if (shareUid != null && memberShareKey != null && memberShareKey.length > 0) {
			for (String value : memberShareKey) {
				String whereExpression = "share_uid=? AND _uid=?";
				this.contentResolver.delete(CsDbSchema.Members.CONTENT_URI, whereExpression,
						new String[] { shareUid, String.valueOf(value) });
			}
		}
	}

	/**
	 * With a type, each share of that direction is deleted through deleteShare so its dependent
	 * rows go too, including its members under every direction. The early return keeps the full
	 * wipe below from running. A null type empties all six tables.
	 */
	public final void clearShares(String type) {
		Cursor cursor = null;
		if (type != null) { // remove by type
			try {
				cursor = this.contentResolver.query(CsDbSchema.Shares.CONTENT_URI, new String[] { "share_uid" },
						whereDirection, new String[] { type }, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Column 0 is share_uid because the projection names only that column.
						deleteShare(cursor.getString(0), type);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return;
		}
		// COMPLETE Clear
		this.contentResolver.delete(CsDbSchema.Shares.CONTENT_URI, null, null);
		this.contentResolver.delete(CsDbSchema.Members.CONTENT_URI, null, null);
		this.contentResolver.delete(CsDbSchema.Resources.CONTENT_URI, null, null);
		this.contentResolver.delete(CsDbSchema.Owners.CONTENT_URI, null, null);
		this.contentResolver.delete(CsDbSchema.Links.CONTENT_URI, null, null);
		this.contentResolver.delete(CsDbSchema.ResourceSummaryGroups.CONTENT_URI, null, null);
	}
}
