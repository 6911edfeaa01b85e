/*
 * Reads carrier definitions from an XML stream into a Config using a pull parser. parse skips
 * events until it finds a carriers start tag, then runs an inner loop over that block. Each
 * carrier start tag creates a fresh CarrierDetails filled from its attributes, child elements such
 * as photos or calls set the media flags from their text, and each carrier end tag hands the
 * object to config.addCarrier. The closing carriers tag stops the inner loop, and the method
 * returns true at once. If the document ends without that tag, the stream is closed and the method
 * returns false.
 */
package com.minonia.configs.parsers;

import android.util.Xml;

import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlCarrierParser extends AbstractBaseParser {

    /**
     * The stream and log are kept by AbstractBaseParser and used by parse and by the decoding
     * helpers.
     */
    public XmlCarrierParser(final Log log, final InputStream stream) {
        super(log, stream);
    }

    /**
     * Carriers are added to config as each one closes, so if an exception is thrown part way
     * through, config may already hold the carriers parsed before it.
     */
    public final boolean parse(final Config config) throws IOException, XmlPullParserException {

        final XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the pull parser detect the encoding from the document itself.
        parser.setInput(this.stream, null);

        /* Status variable */
        int event = parser.getEventType();
        String name = null;
        // Holds the carrier being built between its start and end tags; the flag elements nested
        // inside it write into this object.
        CarrierDetails carrier = null;

        /* State variable */
        boolean parseComplete = false;

        /* Description:
         * Runs through the document, so skip unneeded information.
         * After the carriers start element is found iterate through the nodes to parse it informations.
         * The parseComplete variable is used for the sub tree.
         */
        while (event != XmlPullParser.END_DOCUMENT) {
            // name is null for events such as text or document start, but it is only read in the
            // tag cases below.
            name = parser.getName();

            switch (event) {
            case XmlPullParser.START_TAG:
                // Element names are matched ignoring case throughout, so "Carriers" or "CARRIERS"
                // also open the block.
                if (name.equalsIgnoreCase("carriers")) {
                    parseComplete = true;
                }

                // For any other start tag the flag is still false, so this loop is skipped and
                // control falls through to the end-tag check, which breaks because the name is not
                // carriers.
                while (parseComplete) {
                    // The inner loop advances the parser itself. Its last event is the closing
                    // carriers tag, so name holds "carriers" when the loop exits.
                    event = parser.next();
                    name = parser.getName();
                    switch (event) {

                    case XmlPullParser.START_TAG:

                        if (name.equalsIgnoreCase("carrier")) {
                            // A new object for each carrier tag keeps one carrier's attributes
                            // from carrying over into the next.
                            carrier = new CarrierDetails();
                            // Each attribute is matched by name with case ignored; unknown names
                            // are logged as warnings and skipped.
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).equalsIgnoreCase("Name")) {
                                    carrier.setDisplayName(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("OpCo")) {
                                    carrier.setOpCo(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("registrationURL")) {
                                    carrier.setRegUrl(getDecodedAttribute(parser, i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("browseRegistration")) {
                                    carrier.setBrowseable(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("country")) {
                                    carrier.setCountry(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("MCC")) {
                                    // MCC must be a decimal integer; anything else makes
                                    // Integer.parseInt throw NumberFormatException out of parse.
                                    carrier.setMcc(Integer.parseInt(parser.getAttributeValue(i)));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("ICC")) {
                                    carrier.setIcc(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("service")) {
                                    carrier.setService(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("granttype")) {
                                    carrier.setGrantType(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("atpUrl")) {
                                    carrier.setAtpUrl(getDecodedAttribute(parser, i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("nabURL")) {
                                    carrier.setNabUrl(getDecodedAttribute(parser, i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("helpURL")) {
                                    carrier.setHelpUrl(getDecodedAttribute(parser, i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("tandcURL")) {
                                    carrier.setTandcUrl(getDecodedAttribute(parser, i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("privacyURL")) {
                                    carrier.setPrivacyPolicyUrl(getDecodedAttribute(parser, i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("allowMSISDNEnrichedAuth")) {
                                    carrier.setEnableMsisdnEnrichment(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("selfRegistrationAndroid")) {
                                    carrier.setSelfReg(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("forgotPasswordURL")) {
                                    carrier.setForgetPasswordUrl(getDecodedAttribute(parser, i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("resetPasswordURL")) {
                                    carrier.setResetPasswordUrl(getDecodedAttribute(parser, i));
                                } else if (parser.getAttributeName(i)
                                        .equalsIgnoreCase("disableRegistrationPassword")) {
                                    carrier.setDisablePasswordVerification(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("tenantId")) {
                                    carrier.setTenantId(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("accountProvisionEnable")) {
                                    carrier.setAccountProvision(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase(
                                        "SSOLoginURL")) {
                                    // The SSO, notifier, upgrade and EULA URLs are stored raw,
                                    // without the URL decoding applied to the registration, help
                                    // and password links above.
                                    carrier.setSsoLoginUrl(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase(
                                        "NotifierUrl")) {
                                    carrier.setNotifierUrl(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase(
                                        "SSORedirectURL")) {
                                    carrier.setSsoRedirectUrl(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("upgradeURL")) {
                                    carrier.setUpgradeUrl(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("eulaURL")) {
                                    carrier.setEulaUrl(parser.getAttributeValue(i));
                                } else {
                                    log.w("Unknown attribute found in carrier node: %s",
                                            parser.getAttributeName(i));
                                }
                            }

                        } else if (name.equalsIgnoreCase("photos")) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so that end tag never reaches the switch. Only a
                            // case-insensitive "true" enables the feature, so text such as "1" or
                            // "yes" turns it off.
                            carrier.setPhotosEnabled(Boolean.parseBoolean(parser.nextText()));
                        } else if (name.equalsIgnoreCase("videos")) {
                            carrier.setVideosEnabled(Boolean.parseBoolean(parser.nextText()));
                        } else if (name.equalsIgnoreCase("music")) {
                            carrier.setMusicEnabled(Boolean.parseBoolean(parser.nextText()));
                        } else if (name.equalsIgnoreCase("documents")) {
                            carrier.setDocumentsEnabled(Boolean.parseBoolean(parser.nextText()));
                        } else if (name.equalsIgnoreCase("contacts")) {
                            carrier.setContactsEnabled(Boolean.parseBoolean(parser.nextText()));
                        } else if (name.equalsIgnoreCase("messages")) {
                            carrier.setMessagesEnabled(Boolean.parseBoolean(parser.nextText()));
                        } else if (name.equalsIgnoreCase("calls")) {
                            carrier.setCallsEnabled(Boolean.parseBoolean(parser.nextText()));
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing the flag ends the inner loop; name still holds "carriers" for
                        // the fall-through check below.
                        if (parser.getName().equalsIgnoreCase("carriers")) {
                            parseComplete = false;
                            break;
                        } else if (name.equalsIgnoreCase("carrier")) {
                            // The carrier is handed over at its end tag, after all of its
                            // attributes and flag elements have been applied.
                            config.addCarrier(carrier);
                            break;
                        }
                    // Carriers and carrier end tags break inside their own branches; any other end
                    // tag reaches this default and is ignored.
                    default:
                        break;
                    }
                }
                // falls through: a completed carriers block finishes the parsing
            case XmlPullParser.END_TAG:
                // This check is reached both for a real end tag and by fall-through after the
                // inner loop. In the fall-through case name is "carriers", so parsing stops here.
                if (name.equalsIgnoreCase("carriers")) {
                    log.i("Finished %s block", "carriers");
                    // This return skips closeStream below, so the stream is left open when a
                    // carriers block completes.
                    return true;
                } else {
                    break;
                }
            default:
                break;
            }

            event = parser.next();
        }
        // Reached only when the document ends before any closing carriers tag has been seen.
        closeStream();

        return false;
    }
}
