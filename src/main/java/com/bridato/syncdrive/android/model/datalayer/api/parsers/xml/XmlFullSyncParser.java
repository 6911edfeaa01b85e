/*
 * Streams a sync XML response through a pull parser and turns it into commands. Each delete,
 * storeFile or storeFolder start tag creates a command, child elements fill its properties, and
 * its end tag appends it to a Commands batch that is reused for the whole parse. After each
 * append, dispatchCommands may offer the batch to the callback. A PROCESSED result empties the
 * batch, and a CANCELED result stops the loop. The stream is closed in a finally block, then one
 * last dispatch runs and whatever is still in the batch is returned, so a caller receives commands
 * either through the callback or in the return value.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import android.util.Xml;

import com.bridato.lcc.dv.model.Attribute;
import com.bridato.lcc.dv.model.Command;
import com.bridato.lcc.dv.model.Commands;
import com.bridato.lcc.dv.model.Delete;
import com.bridato.lcc.dv.model.StoreFile;
import com.bridato.lcc.dv.model.StoreFolder;
import com.bridato.lcc.dv.model.UserDetails;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.BaseParser;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlFullSyncParser extends BaseParser<Converter> {
    /**
     * When null, dispatching never calls out and every command stays in the returned Commands.
     */
    private final XmlFullSyncParser$ProcessCommandsCallback callback;
    /**
     * The number of pending commands that triggers a callback. A value of -1 turns batching off
     * completely.
     */
    private final int batchSize;

    public XmlFullSyncParser(Converter converter, Log log, InputStream stream, int batchSize, XmlFullSyncParser$ProcessCommandsCallback callback) {
        super(converter, log, stream);
        this.batchSize = batchSize;
        this.callback = callback;
    }

    /**
     * Call at most once per instance, because the stream is closed when parsing ends.
     */
    public final Commands parseCommands() throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(this.stream, (String)null);
        int eventType = parser.getEventType();
        Commands commands = new Commands();
        // The command currently being built. Every property setter checks it for null, so child
        // tags that appear outside a command are dropped.
        Command command = null;
        boolean canceled = false;
        // Contact fields gathered between author tags. They are attached to the open command when
        // the author end tag is reached.
        UserDetails details = null;

        try {
        // The value 1 is XmlPullParser.END_DOCUMENT. The loop also stops right after a dispatch
        // returns CANCELED, and the rest of the XML is left unread.
        while(eventType != 1 && !canceled) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Tag names match case-insensitively. A new command start tag replaces any
                    // command that was opened but not yet appended.
                    if (name.equalsIgnoreCase("delete")) {
                        command = new Delete();
                        readPath(parser, command);
                    } else if (name.equalsIgnoreCase("storeFile")) {
                        command = new StoreFile();
                        readPath(parser, command);
                    } else if (name.equalsIgnoreCase("storeFolder")) {
                        command = new StoreFolder();
                        readPath(parser, command);
                    } else if (name.equalsIgnoreCase("author")) {
                        details = new UserDetails();
                    } else if (!name.equalsIgnoreCase("systemAttribute") && !name.equalsIgnoreCase("clientAttribute")) {
                        if (name.equalsIgnoreCase("size")) {
                            if (command != null) {
                                try {
                                    // A size that Converter.parseLong rejects leaves the property
                                    // unset.
                                    command.setProperty(name, Converter.parseLong(parser.nextText()));
                                } catch (ParseException e) {
                                }
                            }
                        } else if (!name.equalsIgnoreCase("versionCreated") && !name.equalsIgnoreCase("commentsUpdated")) {
                            // commentCount, version and fromVersion go through
                            // converter.parseInt. versionCreated and commentsUpdated were
                            // routed to date parsing above.
                            if (!name.equalsIgnoreCase("commentCount") && !name.equalsIgnoreCase("version") && !name.equalsIgnoreCase("fromVersion")) {
                                // These four contact fields go to the author details, not to the
                                // command. Outside an author element they are dropped.
                                if (name.equalsIgnoreCase("phone") || name.equalsIgnoreCase("email") || name.equalsIgnoreCase("firstName") || name.equalsIgnoreCase("lastName")) {
                                    if (details != null) {
                                        details.setProperty(name, parser.nextText());
                                    }
                                } else if (command != null) {
                                    // Text of any other tag is stored as a string property, keyed
                                    // by the tag name. nextText throws XmlPullParserException if
                                    // the element has child elements, which ends the parse.
                                    command.setProperty(name, parser.nextText());
                                }
                            } else if (command != null) {
                                command.setProperty(name, this.converter.parseInt(parser.nextText()));
                            }
                        } else if (command != null) {
                            try {
                                // A date the converter rejects leaves the property unset.
                                command.setProperty(name, this.converter.parseDate(parser.nextText()));
                            } catch (ParseException e) {
                                Object[] args = new Object[]{name, e};
                            }
                        }
                    } else if (command != null) {
                        // The attribute takes its name from the name XML attribute and its value
                        // from the element text. It is stored under the tag name, systemAttribute
                        // or clientAttribute.
                        Attribute attribute = new Attribute();
                        attribute.setName(parser.getAttributeValue((String)null, "name"));
                        attribute.setElementText(parser.nextText());
                        command.setProperty(name, attribute);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("delete")) {
                        // An end tag with no open command adds nothing.
                        if (command == null) {
                            break;
                        }

                        // The command is appended before dispatching, so the batch count includes
                        // it.
                        commands.getDeletes().addElement(command);
                        if (this.dispatchCommands(commands) == XmlFullSyncParser$ProcessCommandsCallback$Result.CANCELED) {
                            // The command is cleared on both paths, so the next start tag begins
                            // fresh. On a cancel the loop flag is also set.
                            command = null;
                            canceled = true;
                        } else {
                            command = null;
                        }
                    } else if (name.equalsIgnoreCase("storeFile")) {
                        if (command == null) {
                            break;
                        }

                        commands.getStoreFiles().addElement(command);
                        if (this.dispatchCommands(commands) == XmlFullSyncParser$ProcessCommandsCallback$Result.CANCELED) {
                            command = null;
                            canceled = true;
                        } else {
                            command = null;
                        }
                    } else if (name.equalsIgnoreCase("storeFolder")) {
                        if (command == null) {
                            break;
                        }

                        commands.getStoreFolders().addElement(command);
                        if (this.dispatchCommands(commands) == XmlFullSyncParser$ProcessCommandsCallback$Result.CANCELED) {
                            command = null;
                            canceled = true;
                        } else {
                            command = null;
                        }
                    } else if (name.equalsIgnoreCase("author")) {
                        // Details are attached only when both an author block and an open command
                        // exist. Otherwise the details stay until the next author start tag
                        // replaces them.
                        if (command == null || details == null) {
                            break;
                        }

                        command.setProperty(name, details);
                        details = null;
                    }
            }

            // nextText calls above have already moved the parser to the element's end tag, so this
            // moves to the event after that tag.
            eventType = parser.next();
        }
        } finally {
            this.closeStream();
        }
        // This final dispatch still applies the batchSize threshold, so a leftover count below
        // batchSize stays only in the returned object. After a cancel, the batch was not cleared
        // and still meets the threshold, so the callback is offered it again here.
        this.dispatchCommands(commands);
        return commands;
    }

    /**
     * Copies the path attribute of the current start tag onto the command. A missing attribute
     * gives null.
     */
    private static void readPath(XmlPullParser parser, Command command) {
        command.setPath(parser.getAttributeValue((String)null, "path"));
    }

    // Hands the collected commands to the callback once a full batch is pending.
    private XmlFullSyncParser$ProcessCommandsCallback$Result dispatchCommands(Commands commands) {
        XmlFullSyncParser$ProcessCommandsCallback$Result result;
        // Example: with batchSize 50, pending counts of 30 deletes, 15 files and 5 folders add up
        // to 50, so the callback runs. A total of 49 returns IGNORED without calling it.
        if (this.callback != null && this.batchSize != -1 && commands.getDeletes().size() + commands.getStoreFiles().size() + commands.getStoreFolders().size() >= this.batchSize) {
            result = this.callback.onCommands(commands);
            // Only PROCESSED clears the lists. IGNORED or CANCELED from the callback leave the
            // commands pending, so they keep counting toward the next check.
            if (result == XmlFullSyncParser$ProcessCommandsCallback$Result.PROCESSED) {
                commands.getDeletes().clear();
                commands.getStoreFiles().clear();
                commands.getStoreFolders().clear();
            }
        } else {
            result = XmlFullSyncParser$ProcessCommandsCallback$Result.IGNORED;
        }

        return result;
    }
}
