/*
 * Builds the editable sections of a contact form and reads them back into contact model objects.
 * Each field kind (phone, email, IM, address, notes, website, internet call, events, relationship,
 * nickname) has a container layout, a parallel list of row views and an add button. An init method
 * wires the button and adds a first row, and an add method inflates a row, attaches a holder of
 * its views as tag and appends the row to both the list and the container. The getters walk the
 * lists in order, skip blank rows and escape text with encode. getEmail, getWebsites and
 * getAddress share countMap for per-type numbering.
 */
package com.bridato.syncdrive.android.ui.gui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.torsavio.android.wsgmodel.contactscommonobjects.Address;
import com.torsavio.android.wsgmodel.contactscommonobjects.AddressTypeEnum;
import com.torsavio.android.wsgmodel.contactscommonobjects.Contact;
import com.torsavio.android.wsgmodel.contactscommonobjects.Email;
import com.torsavio.android.wsgmodel.contactscommonobjects.EmailTypeEnum;
import com.torsavio.android.wsgmodel.contactscommonobjects.Im;
import com.torsavio.android.wsgmodel.contactscommonobjects.ImTypeEnum;
import com.torsavio.android.wsgmodel.contactscommonobjects.WebPage;
import com.torsavio.android.wsgmodel.contactscommonobjects.WebPageTypeEnum;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractLauncherActivity;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.squareup.picasso.Picasso;
import com.minonia.android.ui.widgets.TransparentProgressDialog;
import com.minonia.syncdrive.android.nab.NabManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Abstract base for contact edit screens. Every item list must be non-null before its add method
 * runs, since each add method appends to the list without checking it.
 */
public abstract class ContactBaseActivity extends AbstractLauncherActivity implements NabResultHandler {

    @Inject
    public NabManager mNabManager;

    @Inject
    public NabUtil mNabUtil;

    protected String selectedImagePath;

    public EditText firstName;
    public EditText jobtitle;
    public EditText organization;
    public EditText lastName;

    protected Contact contact;
    public ImageView profileImage;
    protected String photoBitmapData;

    public LinearLayout phoneItemContainer;
    /**
     * Each item list holds the same rows as its container, in insertion order. The add methods
     * append to both and the remove handlers delete from both, so the two stay in step, and the
     * getters read rows in this order.
     */
    public List<ViewGroup> phoneItemList;

    protected LinearLayout emailItemContainer;
    protected List<ViewGroup> emailItemList;

    protected LinearLayout imItemContainer;
    protected List<ViewGroup> imItemList;

    protected LinearLayout addressItemContainer;
    protected List<ViewGroup> addressItemList;

    protected LinearLayout notesItemContainer;
    protected List<ViewGroup> notesItemList;

    protected LinearLayout websiteItemContainer;
    protected List<ViewGroup> websiteItemList;

    protected LinearLayout eventsItemContainer;
    public List<ViewGroup> eventsItemList;

    protected LinearLayout relationshipItemContainer;
    protected List<ViewGroup> relationshipItemList;

    protected LinearLayout nicknameItemContainer;
    protected List<ViewGroup> nicknameItemList;

    protected LinearLayout internetcallItemContainer;
    protected List<ViewGroup> internetcallItemList;

    protected Button addImButton;
    protected Button addNotesButton;
    protected Button addRelationshipButton;
    protected Button addNicknameButton;
    private Button addEmailButton;
    private Button addWebsiteButton;
    protected Button addInternetcalleButton;
    private Button addEventsButton;
    private Button addAddressButton;

    public ErrorDisplayer errorDisplayer;

    public TransparentProgressDialog transparentProgressDialog;
    public Picasso picasso;
    public String baseContactPictureUrl;

    public Button addAnotherButton;
    protected ListView addAnotherList;

    protected Calendar cal;
    protected int day;
    protected int month;
    protected int year;

    public String date = "";
    protected ArrayAdapter<String> addAnotherAdapter;
    /**
     * Section labels offered by showMoreItems. Each label is removed once it is chosen, so that
     * section is offered only once per screen.
     */
    public ArrayList<String> list;

    protected static final int SELECT_PICTURE = 1;
    /**
     * Per-type running counts used for numbering, keyed by the enum class name plus the type name.
     * getEmail, getWebsites and getAddress each clear it on entry, so numbering restarts at 1 on
     * every call.
     */
    protected HashMap<String, Integer> countMap = new HashMap<String, Integer>();

    /**
     * Looks up the MediaStore DATA column for the given content URI and returns the first row's
     * value. It returns null when the resolver gives no cursor or the cursor has no rows. The
     * cursor is closed whenever it is non-null.
     */
    public String getRealPathFromURI(Uri uri) {
        String s = null;
        String[] strings = { Media.DATA };
        Cursor cursor = getContentResolver().query(uri, strings, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException instead of returning -1 if
                // the provider lacks the DATA column.
                int columnIndex = cursor.getColumnIndexOrThrow(Media.DATA);
                s = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return s;
    }

    /**
     * Views of one phone row. addPhoneItem stores the holder as the tag of both the row and its
     * remove button, so the remove handler and readers can reach the row's views from either one.
     */
    public static class PhoneHolder {

        final ContactBaseActivity activity;

        public PhoneHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public Spinner extraSpinner;

        public ViewGroup itemView;

        public EditText text;

        public Spinner typeSpinner;

        public Button removeButton;
    }

    /**
     * Views of one email row. getEmail reads the text and spinner position through the row's tag.
     */
    public static class EmailHolder {
        final ContactBaseActivity activity;

        protected EmailHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public ViewGroup itemView;

        public EditText text;

        public Spinner typeSpinner;

        public Button removeButton;
    }

    /**
     * Views of one address row. It is tagged on the row and its remove button like the other
     * holders.
     */
    public static class AddressHolder {
        final ContactBaseActivity activity;

        protected AddressHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public ViewGroup itemView;

        public EditText text;

        public Spinner typeSpinner;

        public Button removeButton;
    }

    /**
     * Views of one IM row. getIm maps the spinner position to a service name.
     */
    public static class ImHolder {
        final ContactBaseActivity activity;

        protected ImHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public ViewGroup itemView;

        public EditText text;

        public Spinner typeSpinner;

        public Button removeButton;
    }

    /**
     * Views of one notes row. It has no type spinner, because notes carry only text.
     */
    public static class NotesHolder {
        final ContactBaseActivity activity;

        public NotesHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public ViewGroup itemView;

        public EditText text;

        public Button removeButton;
    }

    /**
     * Views of one website row. getWebsites reads the text and type from it.
     */
    public static class WebsiteHolder {
        final ContactBaseActivity activity;

        public WebsiteHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public ViewGroup itemView;

        public EditText text;

        public Button removeButton;

        public Spinner typeSpinner;
    }

    /**
     * Views of one internet-call row. It has a text field and a remove button only.
     */
    public static class InternetCallHolder {
        final ContactBaseActivity activity;

        public InternetCallHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public ViewGroup itemView;

        public EditText text;

        public Button removeButton;
    }

    /**
     * Views of one event row. The date is held as the date button's text rather than in an
     * EditText.
     */
    public static class EventsHolder {
        final ContactBaseActivity activity;

        public EventsHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public ViewGroup itemView;
        public Button dateButton;

        public Spinner typeSpinner;

        public Button removeButton;
    }

    /**
     * Views of one relationship row. getRelationShip reads its text.
     */
    public static class RelationshipHolder {
        final ContactBaseActivity activity;

        public RelationshipHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public ViewGroup itemView;

        public EditText text;

        public Button removeButton;
    }

    /**
     * Views of one nickname row. getNickName reads its text.
     */
    public static class NicknameHolder {
        final ContactBaseActivity activity;

        public NicknameHolder(ContactBaseActivity activity) {
            this.activity = activity;
        }

        public ViewGroup itemView;

        public EditText text;

        public Button removeButton;
    }

    /**
     * Inflates an email row, wires its remove button and appends it to emailItemList and
     * emailItemContainer. The type is a spinner position: getEmail reads 0 as personal, 1 as
     * business and 2 as other.
     */
    protected void addEmailItem(Context context, String emailText, int type) {
        final EmailHolder holder = new EmailHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_email_item, null);

        holder.itemView = viewGroup;
        holder.text = (EditText) viewGroup.findViewById(R.id.email_text);
        holder.text.requestFocus();
        holder.typeSpinner = (Spinner) viewGroup.findViewById(R.id.email_type);
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_email);
        // The remove handler finds its row through this tag instead of capturing variables, so one
        // listener shape works for every row.
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row must leave both the list and the container. If it stays in the list,
                // getEmail would still read a row that is no longer shown.
                emailItemList.remove(((EmailHolder) view.getTag()).itemView);
                emailItemContainer
                        .removeView(((EmailHolder) view.getTag()).itemView);
            }
        });

        // getEmail casts this tag back to EmailHolder, so every row in emailItemList must carry
        // one.
        viewGroup.setTag(holder);

        emailItemList.add(viewGroup);
        emailItemContainer.addView(viewGroup);
        // The text and type are filled in after the row is attached. An empty string gives a blank
        // row that getEmail skips.
        holder.text.setText(emailText);
        holder.typeSpinner.setSelection(type);
    }

    /**
     * Same row pattern as addEmailItem, for IM accounts. The type is a spinner position that getIm
     * maps to a service.
     */
    protected void addImItem(Context context, String imText, int type) {
        final ImHolder holder = new ImHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_im_item, null);

        holder.itemView = viewGroup;
        holder.text = (EditText) viewGroup.findViewById(R.id.im_text);
        holder.text.requestFocus();
        holder.typeSpinner = (Spinner) viewGroup.findViewById(R.id.im_type);
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_im);
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imItemList.remove(((ImHolder) view.getTag()).itemView);
                imItemContainer.removeView(((ImHolder) view.getTag()).itemView);
            }
        });

        viewGroup.setTag(holder);
        imItemList.add(viewGroup);
        imItemContainer.addView(viewGroup);

        holder.text.setText(imText);
        holder.typeSpinner.setSelection(type);
    }

    /**
     * Builds one Im per non-empty row, in row order, with an escaped username and a service taken
     * from the spinner position.
     */
    protected List<Im> getIm() {
        final List<Im> list = new ArrayList<Im>();

        for (ViewGroup viewGroup : imItemList) {
            final ImHolder holder = (ImHolder) viewGroup.getTag();
            final String name = holder.text.getText().toString();
            final int type = holder.typeSpinner.getSelectedItemPosition();

            // Only zero-length text is skipped here. Whitespace-only text passes this check, and
            // encode then trims it to an empty username.
            if (name == null || name.length() <= 0) {
                continue;
            }

            final Im im = new Im();
            im.setUsername(encode(name));

            // The spinner position maps to a service in this order: 0 AIM, 1 MSN, 2 YAHOO, 3
            // SKYPE, 4 GOOGLE_TALK, 5 ICQ, 6 JABBER. Any other position leaves the service unset,
            // but the Im is still added.
            switch (type) {
                case 0:
                    im.setService(ImTypeEnum.AIM.toString());
                    break;
                case 1:
                    im.setService(ImTypeEnum.MSN.toString());
                    break;
                case 2:
                    im.setService(ImTypeEnum.YAHOO.toString());
                    break;
                case 3:
                    im.setService(ImTypeEnum.SKYPE.toString());
                    break;
                case 4:
                    im.setService(ImTypeEnum.GOOGLE_TALK.toString());
                    break;
                case 5:
                    im.setService(ImTypeEnum.ICQ.toString());
                    break;
                case 6:
                    im.setService(ImTypeEnum.JABBER.toString());
                    break;
            }

            list.add(im);
        }

        return list;
    }

    /**
     * Ampersands are escaped first. If they were escaped after "<" and ">", the "&" in "&lt;"
     * would be escaped again. Example: " a<b&c " becomes "a&lt;b&amp;c". The result is trimmed,
     * and null stays null.
     */
    protected String encode(String name) {
        String toReturn = null;
        if (null != name) {
            toReturn = name.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").trim();
        }
        return toReturn;
    }

    /**
     * Reverses encode, except for the trim. For example, "a&lt;b&amp;c" becomes "a<b&c". Null
     * stays null.
     */
    public String decode(String name) {
        String toReturn = null;
        if (null != name) {
            // "&amp;" is unescaped last so that "&amp;lt;" becomes "&lt;" and not "<", which keeps
            // decode(encode(x)) equal to the trimmed x.
            toReturn = name.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
        }
        return toReturn;
    }

    /**
     * Returns the text of the last relationship row only, untrimmed and unescaped. With no rows it
     * returns null, and an empty row gives "".
     */
    protected String getRelationShip() {
        String relation = null;
        for (ViewGroup viewGroup : relationshipItemList) {
            final RelationshipHolder holder = (RelationshipHolder) viewGroup.getTag();
            relation = holder.text.getText().toString();
        }

        return relation;
    }

    /**
     * Same row pattern as addEmailItem, for addresses. getAddress reads type 0 as home, 1 as
     * business and 2 as other.
     */
    protected void addAddressItem(Context context, String addressText,
                                  int type) {
        final AddressHolder holder = new AddressHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_address_item, null);

        holder.itemView = viewGroup;
        holder.text = (EditText) viewGroup.findViewById(R.id.address_text);
        holder.text.requestFocus();
        holder.typeSpinner = (Spinner) viewGroup.findViewById(R.id.address_type);
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_address);
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressItemList.remove(((AddressHolder) view.getTag()).itemView);
                addressItemContainer.removeView(((AddressHolder) view
                        .getTag()).itemView);
            }
        });
        viewGroup.setTag(holder);
        addressItemList.add(viewGroup);
        addressItemContainer.addView(viewGroup);
        holder.text.setText(addressText);
        holder.typeSpinner.setSelection(type);
    }

    /**
     * Adds a notes row and hides the add button, so at most one notes row exists through the
     * button. Removing the row shows the button again.
     */
    protected void addNotesItem(Context context, String notesText) {
        final NotesHolder holder = new NotesHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_notes_item, null);

        holder.itemView = viewGroup;
        holder.text = (EditText) viewGroup.findViewById(R.id.notes_text);
        holder.text.requestFocus();
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_notes);
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notesItemList.remove(((NotesHolder) view.getTag()).itemView);
                notesItemContainer.removeView(((NotesHolder) view.getTag()).itemView);
                addNotesButton.setVisibility(View.VISIBLE);
            }
        });

        viewGroup.setTag(holder);
        notesItemList.add(viewGroup);
        notesItemContainer.addView(viewGroup);
        holder.text.setText(notesText);
        // INVISIBLE keeps the button's layout space, so the section does not shift when the button
        // disappears.
        addNotesButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the trimmed text of the last notes row, or null if there are no rows. The text is
     * not escaped, and the context parameter is not used.
     */
    protected String getNotes(Context context) {
        String notes = null;
        for (ViewGroup viewGroup : notesItemList) {
            final NotesHolder holder = (NotesHolder) viewGroup.getTag();
            final String notesText = holder.text.getText().toString();
            notes = notesText.trim();
        }

        return notes;
    }

    /**
     * Builds one Email per row with non-blank text, in row order. Each email gets an escaped
     * address, a type from the spinner position and a 1-based index within that type.
     */
    protected List<Email> getEmail() {
        // Clearing here resets the shared counts. Without it, counts from an earlier getWebsites
        // or getAddress call, or an earlier getEmail call, would carry over.
        countMap.clear();
        final List<Email> list = new ArrayList<Email>();

        for (ViewGroup viewGroup : emailItemList) {
            final EmailHolder holder = (EmailHolder) viewGroup.getTag();
            // Trimming before the empty check makes whitespace-only rows count as blank and get
            // skipped.
            final String name = holder.text.getText().toString().trim();

            final int type = holder.typeSpinner.getSelectedItemPosition();

            if (name == null || name.length() <= 0) {
                continue;
            }

            final Email email = new Email();
            email.setEmailAddress(encode(name));

            // Entries of the same type are numbered 1, 2, ... in order of appearance
            switch (type) {
                case 0:
                    email.setType(EmailTypeEnum.PERSONAL.toString());
                    int personalEmailCount = 1;
                    // Example: rows typed personal, business, personal get indices 1, 1, 2,
                    // because each type's count starts at 1 and is stored incremented after use.
                    // Positions above 2 leave the type and index unset.
                    if (countMap.containsKey("EmailTypeEnum" + EmailTypeEnum.PERSONAL.toString())) {
                        personalEmailCount = countMap.get("EmailTypeEnum" + EmailTypeEnum.PERSONAL.toString());
                    }
                    email.setIndex(personalEmailCount);
                    countMap.put("EmailTypeEnum" + EmailTypeEnum.PERSONAL.toString(), personalEmailCount + 1);
                    break;
                case 1:
                    email.setType(EmailTypeEnum.BUSINESS.toString());
                    int BusinessEmailCount = 1;
                    if (countMap.containsKey("EmailTypeEnum" + EmailTypeEnum.BUSINESS.toString())) {
                        BusinessEmailCount = countMap.get("EmailTypeEnum" + EmailTypeEnum.BUSINESS.toString());
                    }
                    email.setIndex(BusinessEmailCount);
                    countMap.put("EmailTypeEnum" + EmailTypeEnum.BUSINESS.toString(), BusinessEmailCount + 1);
                    break;
                case 2:
                    email.setType(EmailTypeEnum.OTHER.toString());
                    int otherEmailCount = 1;
                    if (countMap.containsKey("EmailTypeEnum" + EmailTypeEnum.OTHER.toString())) {
                        otherEmailCount = countMap.get("EmailTypeEnum" + EmailTypeEnum.OTHER.toString());
                    }
                    email.setIndex(otherEmailCount);
                    countMap.put("EmailTypeEnum" + EmailTypeEnum.OTHER.toString(), otherEmailCount + 1);
                    break;
            }

            list.add(email);
        }
        return list;
    }

    /**
     * Adds an IM row with the given text and type. The null check on the container means the add
     * button is looked up and wired only on the first call, and later calls only add a row.
     */
    public void initImUI(Context context, String imText, int type) {
        if (imItemContainer == null) {
            addImButton = (Button) findViewById(R.id.add_im);
            imItemContainer = (LinearLayout) findViewById(R.id.im_container);
            imItemContainer.setVisibility(View.VISIBLE);
            addImButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows added by the button start empty with position 0 (AIM).
                    addImItem(view.getContext(), "", 0);
                }
            });
        }

        addImItem(context, imText, type);
    }

    /**
     * Same algorithm as getEmail, applied to website rows: blank rows are skipped, URLs are
     * escaped and each type is numbered from 1 using the cleared countMap.
     */
    protected List<WebPage> getWebsites() {
        countMap.clear();
        final List<WebPage> list = new ArrayList<WebPage>();

        for (ViewGroup viewGroup : websiteItemList) {
            final WebsiteHolder holder = (WebsiteHolder) viewGroup.getTag();
            final String name = holder.text.getText().toString().trim();

            final int type = holder.typeSpinner.getSelectedItemPosition();

            if (name == null || name.length() <= 0) {
                continue;
            }

            final WebPage webPage = new WebPage();
            webPage.setUrl(encode(name));

            switch (type) {
                case 0:
                    webPage.setType(WebPageTypeEnum.PERSONAL.toString());
                    int personalWebPageCount = 1;
                    if (countMap.containsKey("WebPageTypeEnum" + WebPageTypeEnum.PERSONAL.toString())) {
                        personalWebPageCount = countMap.get("WebPageTypeEnum" + WebPageTypeEnum.PERSONAL.toString());
                    }
                    webPage.setIndex(personalWebPageCount);
                    countMap.put("WebPageTypeEnum" + WebPageTypeEnum.PERSONAL.toString(), personalWebPageCount + 1);
                    break;
                case 1:
                    webPage.setType(WebPageTypeEnum.BUSINESS.toString());
                    int businessWebPageCount = 1;
                    if (countMap.containsKey("WebPageTypeEnum" + WebPageTypeEnum.BUSINESS.toString())) {
                        businessWebPageCount = countMap.get("WebPageTypeEnum" + WebPageTypeEnum.BUSINESS.toString());
                    }
                    webPage.setIndex(businessWebPageCount);
                    countMap.put("WebPageTypeEnum" + WebPageTypeEnum.BUSINESS.toString(), businessWebPageCount + 1);
                    break;
                case 2:
                    webPage.setType(WebPageTypeEnum.OTHER.toString());
                    int otherWebPageCount = 1;
                    if (countMap.containsKey("WebPageTypeEnum" + WebPageTypeEnum.OTHER.toString())) {
                        otherWebPageCount = countMap.get("WebPageTypeEnum" + WebPageTypeEnum.OTHER.toString());
                    }
                    webPage.setIndex(otherWebPageCount);
                    countMap.put("WebPageTypeEnum" + WebPageTypeEnum.OTHER.toString(), otherWebPageCount + 1);
                    break;
            }

            list.add(webPage);
        }
        return list;
    }

    /**
     * Same row pattern as addEmailItem, for websites. getWebsites reads type 0 as personal, 1 as
     * business and 2 as other.
     */
    protected void addWebsiteItem(Context context, String websiteText, int type) {
        final WebsiteHolder holder = new WebsiteHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_website_item, null);

        holder.itemView = viewGroup;
        holder.text = (EditText) viewGroup.findViewById(R.id.website_text);
        holder.text.requestFocus();
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_website);
        holder.typeSpinner = (Spinner) viewGroup.findViewById(R.id.website_type);
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                websiteItemList.remove(((WebsiteHolder) view.getTag()).itemView);
                websiteItemContainer.removeView(((WebsiteHolder) view
                        .getTag()).itemView);
            }
        });

        viewGroup.setTag(holder);
        websiteItemList.add(viewGroup);
        websiteItemContainer.addView(viewGroup);
        holder.text.setText(websiteText);
        holder.typeSpinner.setSelection(type);
    }

    /**
     * Adds an empty internet-call row and hides the add button until that row is removed. No
     * getter for these rows appears here.
     */
    protected void addInternetCallItem(Context context) {
        final InternetCallHolder holder = new InternetCallHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_internet_call_item, null);

        holder.itemView = viewGroup;
        holder.text = (EditText) viewGroup.findViewById(R.id.internet_call_text);
        holder.text.requestFocus();
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_internet_call);
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                internetcallItemList.remove(((InternetCallHolder) view
                        .getTag()).itemView);
                internetcallItemContainer.removeView(((InternetCallHolder) view
                        .getTag()).itemView);
                addInternetcalleButton.setVisibility(View.VISIBLE);
            }
        });

        viewGroup.setTag(holder);
        internetcallItemList.add(viewGroup);
        internetcallItemContainer.addView(viewGroup);
        addInternetcalleButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds an event row whose date is shown as the date button's text. getEvents later parses that
     * text, and the type spinner chooses which contact field it fills.
     */
    protected void addEventsItem(Context context, String date, int type) {
        final EventsHolder holder = new EventsHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_events_item, null);

        holder.itemView = viewGroup;
        holder.dateButton = (Button) viewGroup.findViewById(R.id.event_date);
        holder.dateButton.setText(date);
        holder.typeSpinner = (Spinner) viewGroup.findViewById(R.id.event_type);
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_event);
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventsItemList.remove(((EventsHolder) view.getTag()).itemView);
                eventsItemContainer
                        .removeView(((EventsHolder) view.getTag()).itemView);
            }
        });

        viewGroup.setTag(holder);
        eventsItemList.add(viewGroup);
        eventsItemContainer.addView(viewGroup);
        // An incoming type of 2 is shown as spinner position 1. For example, addEventsItem(ctx, d,
        // 2) selects position 1, and getEvents then treats the row as type 1.
        if (type == 2) {
            type = 1;
        }
        holder.dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row's date button asks the activity for the same managed dialog, id 0. The
                // dialog receives no reference to which row was tapped.
                showDialog(0);
            }
        });
        holder.typeSpinner.setSelection(type);
    }

    /**
     * Adds a nickname row with the given text and hides the add button, so only one nickname row
     * exists at a time. Removing the row shows the button again.
     */
    protected void addNicknameItem(Context context, String NicknameText) {
        final NicknameHolder holder = new NicknameHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_nickname_item, null);

        holder.itemView = viewGroup;
        holder.text = (EditText) viewGroup.findViewById(R.id.nickname_text);
        holder.text.requestFocus();
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_nickname);
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nicknameItemList.remove(((NicknameHolder) view.getTag()).itemView);
                nicknameItemContainer
                        .removeView(((NicknameHolder) view.getTag()).itemView);
                addNicknameButton.setVisibility(View.VISIBLE);
            }
        });

        viewGroup.setTag(holder);
        nicknameItemList.add(viewGroup);
        nicknameItemContainer.addView(viewGroup);
        addNicknameButton.setVisibility(View.INVISIBLE);

        holder.text.setText(NicknameText);

    }

    /**
     * Returns the trimmed text of the last nickname row, or null if there are none. The context
     * parameter is not used.
     */
    protected String getNickName(Context context) {
        String nickname = null;
        for (ViewGroup viewGroup : nicknameItemList) {
            final NicknameHolder holder = (NicknameHolder) viewGroup.getTag();
            final String nicknametext = holder.text.getText().toString();
            nickname = nicknametext.trim();
        }

        return nickname;
    }

    /**
     * Same algorithm as getEmail, for addresses: escaped text, a type from the spinner (0 home, 1
     * business, 2 other) and a 1-based index per type.
     */
    protected List<Address> getAddress() {
        countMap.clear();
        final List<Address> list = new ArrayList<Address>();

        for (ViewGroup viewGroup : addressItemList) {
            final AddressHolder holder = (AddressHolder) viewGroup.getTag();
            // This text is not trimmed before the check, so a whitespace-only address is kept and
            // encode turns it into an empty string.
            final String name = holder.text.getText().toString();
            final int type = holder.typeSpinner.getSelectedItemPosition();

            if (name == null || name.length() <= 0) {
                continue;
            }

            final Address address = new Address();
            address.setAddress(encode(name));

            switch (type) {
                case 0:
                    address.setType(AddressTypeEnum.HOME.toString());
                    int homeAddressCount = 1;
                    if (countMap.containsKey("AddressTypeEnum" + AddressTypeEnum.HOME.toString())) {
                        homeAddressCount = countMap.get("AddressTypeEnum" + AddressTypeEnum.HOME.toString());
                    }
                    address.setIndex(homeAddressCount);
                    countMap.put("AddressTypeEnum" + AddressTypeEnum.HOME.toString(), homeAddressCount + 1);

                    break;
                case 1:
                    address.setType(AddressTypeEnum.BUSINESS.toString());
                    int businessAddressCount = 1;
                    if (countMap.containsKey("AddressTypeEnum" + AddressTypeEnum.BUSINESS.toString())) {
                        businessAddressCount = countMap.get("AddressTypeEnum" + AddressTypeEnum.BUSINESS.toString());
                    }
                    address.setIndex(businessAddressCount);
                    countMap.put("AddressTypeEnum" + AddressTypeEnum.BUSINESS.toString(), businessAddressCount + 1);
                    break;
                case 2:
                    address.setType(AddressTypeEnum.OTHER.toString());
                    int otherAddressCount = 1;
                    if (countMap.containsKey("AddressTypeEnum" + AddressTypeEnum.OTHER.toString())) {
                        otherAddressCount = countMap.get("AddressTypeEnum" + AddressTypeEnum.OTHER.toString());
                    }
                    address.setIndex(otherAddressCount);
                    countMap.put("AddressTypeEnum" + AddressTypeEnum.OTHER.toString(), otherAddressCount + 1);
                    break;
            }

            list.add(address);
        }

        return list;
    }

    /**
     * Wires the email add button on the first call only, then adds a row if the text is non-empty.
     * An empty text wires the section without adding a row.
     */
    public void initEmailUI(Context context, String emailText, final int pos) {
        if (emailItemContainer == null) {
            addEmailButton = (Button) findViewById(R.id.add_email);
            emailItemContainer = (LinearLayout) findViewById(R.id.email_container);
            addEmailButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures pos from the first call. Because the button is wired
                    // only once, every row it adds uses that first type.
                    addEmailItem(view.getContext(), "", pos);
                }
            });
        }

        if (emailText != null && emailText.length() > 0) {
            addEmailItem(context, emailText, pos);
        }
    }

    /**
     * Unlike initImUI, this method has no null guard. Each call looks up and rewires the add
     * button and always adds a row, even when the text is empty.
     */
    public void initAddressUI(Context context, String addressText, int pos) {
        addAddressButton = (Button) findViewById(R.id.add_address);
        addressItemContainer = (LinearLayout) findViewById(R.id.address_container);
        addressItemContainer.setVisibility(View.VISIBLE);
        addAddressButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAddressItem(view.getContext(), "", 0);
            }
        });

        addAddressItem(context, addressText, pos);
    }

    /**
     * Makes the nickname section visible and adds its single row. The add button is rewired on
     * each call.
     */
    public void initNicknameUI(Context context, final String NicknameText) {
        addNicknameButton = (Button) findViewById(R.id.add_nickname);
        nicknameItemContainer = (LinearLayout) findViewById(R.id.nickname_container);
        nicknameItemContainer.setVisibility(View.VISIBLE);
        addNicknameButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button re-adds a row with the captured NicknameText, not an empty string as
                // the other sections do.
                addNicknameItem(view.getContext(), NicknameText);
            }
        });

        addNicknameItem(context, NicknameText);
    }

    /**
     * Makes the website section visible, rewires its add button so it adds empty rows of type 0,
     * and adds one row with the given text and type.
     */
    public void initWebsiteUI(Context context, String websiteText, int pos) {
        addWebsiteButton = (Button) findViewById(R.id.add_website);
        websiteItemContainer = (LinearLayout) findViewById(R.id.website_container);
        websiteItemContainer.setVisibility(View.VISIBLE);
        addWebsiteButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                addWebsiteItem(view.getContext(), "", 0);
            }
        });

        addWebsiteItem(context, websiteText, pos);
    }

    /**
     * Makes the internet-call section visible, rewires its add button and adds one empty row,
     * which hides the button.
     */
    protected void initInternetCallUI(Context context) {
        addInternetcalleButton = (Button) findViewById(R.id.add_internet_call);
        internetcallItemContainer = (LinearLayout) findViewById(R.id.internet_call_container);
        internetcallItemContainer.setVisibility(View.VISIBLE);
        addInternetcalleButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                addInternetCallItem(view.getContext());
            }
        });

        addInternetCallItem(context);
    }

    /**
     * Makes the events section visible and adds one row. The add button reuses the captured pos as
     * the type for each row it adds.
     */
    public void initEventsUI(Context context, String eventsText, final int pos) {
        addEventsButton = (Button) findViewById(R.id.add_events);
        eventsItemContainer = (LinearLayout) findViewById(R.id.events_container);
        eventsItemContainer.setVisibility(View.VISIBLE);
        addEventsButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEventsItem(view.getContext(), "", pos);
            }
        });

        addEventsItem(context, eventsText, pos);
    }

    /**
     * Writes each event row's date into the given contact and returns that same instance. A
     * day-month-year text is converted to a date-time string, and any other text is kept as it is.
     * Rows are processed in order, so a later row of the same type overwrites an earlier one.
     */
    @SuppressLint("SimpleDateFormat")
    protected Contact getEvents(Contact contact) {
        for (ViewGroup viewGroup : eventsItemList) {
            final EventsHolder holder = (EventsHolder) viewGroup.getTag();
            final String eventsText = holder.dateButton.getText().toString();
            String dateTime = eventsText;
            // The button text is expected as dd-MM-yyyy. A successful parse is reformatted with a
            // midnight time part ending in "00:00:00.0".
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date date = sdf.parse(eventsText);
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                dateTime = sdf.format(date);
            } catch (ParseException e) {
                // Text that does not parse, including the empty text of a new row, falls back to
                // the raw button text.
                dateTime = eventsText;
            }
            final int type = holder.typeSpinner.getSelectedItemPosition();
            // Blank rows are skipped only after the parse attempt, so an empty date never reaches
            // the contact.
            if (eventsText == null || eventsText.length() <= 0) {
                continue;
            }
            // Spinner position 0 goes to the contact's title field and 1 goes to its job title
            // field. Any other position writes nothing.
            switch (type) {
                case 0:
                    contact.setTitle(encode(dateTime));
                    break;
                case 1:
                    contact.setJobTitle(encode(dateTime));
                    break;
            }
        }

        return contact;
    }

    /**
     * Wires the notes button on the first call only, then always adds a row with the given text.
     * Adding the row hides the add button.
     */
    public void initNotesUI(Context context, String notesText) {
        if (notesItemContainer == null) {
            addNotesButton = (Button) findViewById(R.id.add_notes);
            notesItemContainer = (LinearLayout) findViewById(R.id.notes_container);
            notesItemContainer.setVisibility(View.VISIBLE);
            addNotesButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addNotesItem(view.getContext(), "");
                }
            });
        }

        addNotesItem(context, notesText);
    }

    /**
     * Makes the relationship section visible, rewires its add button and adds one row. The new row
     * hides the button until it is removed.
     */
    public void initRelationshipUI(Context context,
                                   final String relationshipText) {
        addRelationshipButton = (Button) findViewById(R.id.add_relationship);
        relationshipItemContainer = (LinearLayout) findViewById(R.id.relationship_container);
        relationshipItemContainer.setVisibility(View.VISIBLE);
        addRelationshipButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRelationshipItem(view.getContext(), "");
            }
        });

        addRelationshipItem(context, relationshipText);
    }

    /**
     * Adds a relationship row and hides the add button, so only one row exists at a time.
     * getRelationShip reads the last row's text.
     */
    final void addRelationshipItem(Context context, String relationshipText) {
        final RelationshipHolder holder = new RelationshipHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_relationship_item, null);
        holder.itemView = viewGroup;
        holder.text = (EditText) viewGroup.findViewById(R.id.relationship_text);
        holder.text.requestFocus();
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_relationship);
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relationshipItemList
                        .remove(((RelationshipHolder) view.getTag()).itemView);
                relationshipItemContainer
                        .removeView(((RelationshipHolder) view.getTag()).itemView);
                addRelationshipButton.setVisibility(View.VISIBLE);
            }
        });

        viewGroup.setTag(holder);
        relationshipItemList.add(viewGroup);
        relationshipItemContainer.addView(viewGroup);
        holder.text.setText(relationshipText);
        addRelationshipButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows a dialog that lists the remaining optional sections from list. Choosing one opens that
     * section with empty defaults, removes its label and closes the dialog.
     */
    public void showMoreItems(final Context context) {
        final Dialog dialog = new Dialog(ContactBaseActivity.this);
        dialog.setContentView(R.layout.add_another_dialog);
        dialog.setTitle(R.string.add_another_title);
        addAnotherList = (ListView) dialog.findViewById(R.id.add_another_list);
        addAnotherAdapter = new ArrayAdapter<String>(ContactBaseActivity.this, R.layout.add_another_list_item, R.id.add_another_item_text, list);
        addAnotherList.setAdapter(addAnotherAdapter);
        addAnotherList.setAdapter(new ArrayAdapter<String>(ContactBaseActivity.this, R.layout.add_another_list_item, R.id.add_another_item_text, list));
        addAnotherList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getLastVisiblePosition is 0 when the list shows only its first item, which hides
                // the main "add another" button.
                if (addAnotherList.getLastVisiblePosition() == 0) {
                    addAnotherButton.setVisibility(View.INVISIBLE);
                }
                // For an ArrayAdapter the row id equals the position, so this cast reads the
                // clicked label.
                String item = (String) adapterView.getItemAtPosition((int) id);
                // Labels are matched case-insensitively against fixed English strings. A label
                // that matches none of them only dismisses the dialog.
                if (item.equalsIgnoreCase("Address")) {
                    initAddressUI(context, "", 0);
                    list.remove(item);
                    addAnotherAdapter.notifyDataSetChanged();
                } else if (item.equalsIgnoreCase("IM")) {
                    initImUI(context, "", 0);
                    list.remove(item);
                    addAnotherAdapter.notifyDataSetChanged();
                } else if (item.equalsIgnoreCase("Notes")) {
                    initNotesUI(context, "");
                    list.remove(item);
                    addAnotherAdapter.notifyDataSetChanged();
                    addNotesButton.setVisibility(View.INVISIBLE);
                } else if (item.equalsIgnoreCase("Nickname")) {
                    initNicknameUI(context, "");
                    list.remove(item);
                    addAnotherAdapter.notifyDataSetChanged();
                    addNicknameButton.setVisibility(View.INVISIBLE);
                } else if (item.equalsIgnoreCase("Website")) {
                    initWebsiteUI(context, "", 0);
                    list.remove(item);
                    addAnotherAdapter.notifyDataSetChanged();
                } else if (item.equalsIgnoreCase("Internet Call")) {
                    initInternetCallUI(context);
                    list.remove(item);
                    addAnotherAdapter.notifyDataSetChanged();
                    addInternetcalleButton.setVisibility(View.INVISIBLE);
                } else if (item.equalsIgnoreCase("Events")) {
                    // Events are opened with type -1, which is passed on to addEventsItem as the
                    // spinner selection.
                    initEventsUI(context, "", -1);
                    list.remove(item);
                    addAnotherAdapter.notifyDataSetChanged();
                } else if (item.equalsIgnoreCase("Relationship")) {
                    initRelationshipUI(context, "");
                    list.remove(item);
                    addAnotherAdapter.notifyDataSetChanged();
                }
                // The dialog closes after every click, whether or not a section was opened.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as initEmailUI, for phones: the button is wired once using the first pos, and a
     * row is added only when the text is non-empty.
     */
    public void initPhoneUI(Context context, String phoneText, final int pos) {
        if (phoneItemContainer == null) {
            Button addPhoneButton = (Button) findViewById(R.id.add_phone);
            phoneItemContainer = (LinearLayout) findViewById(R.id.phone_container);
            addPhoneButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addPhoneItem(view.getContext(), "", pos);
                }
            });
        }

        if (phoneText != null && phoneText.length() > 0) {
            addPhoneItem(context, phoneText, pos);
        }
    }

    /**
     * Same row pattern as addEmailItem, for phone numbers. The holder's extraSpinner is not set
     * here.
     */
    protected void addPhoneItem(Context context, String phoneText, int type) {
        final PhoneHolder holder = new PhoneHolder(this);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.contact_phone_item, null);
        holder.itemView = viewGroup;
        holder.text = (EditText) viewGroup.findViewById(R.id.phone_text);
        holder.text.requestFocus();
        holder.typeSpinner = (Spinner) viewGroup.findViewById(R.id.phone_type);
        holder.removeButton = (Button) viewGroup.findViewById(R.id.remove_phone);
        holder.removeButton.setTag(holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneItemList.remove(((PhoneHolder) view.getTag()).itemView);
                phoneItemContainer
                        .removeView(((PhoneHolder) view.getTag()).itemView);
            }
        });

        viewGroup.setTag(holder);
        phoneItemList.add(viewGroup);
        phoneItemContainer.addView(viewGroup);
        holder.text.setText(phoneText);
        // The type must be a valid position in the spinner's adapter, because it is passed
        // straight to setSelection.
        holder.typeSpinner.setSelection(type);
    }
}
