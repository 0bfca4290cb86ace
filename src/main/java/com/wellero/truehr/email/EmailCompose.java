/*
 * Runs an Android screen for writing an email with To, CC and BCC recipients and at most one
 * attached photo or video, then posts it to the server. Each recipient list is a Vector of Contact
 * paired with a row of removable chip views. Every way of adding a recipient updates both the
 * Vector and the chips: intent extras, a typed address, the contact chooser's result, or the CC
 * address fetched from the server at start-up. Each chip's delete button removes the entry from
 * both. The attachment's path is stored as the tag of attach_layout, and doSend reads it from
 * there. doSend builds the request on a worker thread, and its response callbacks show the result
 * and handle session status codes.
 */
package com.wellero.truehr.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrimex.tools.ConvertValue;
import com.dalrimex.tools.intent.IntentView;
import com.dalrimex.tools.intent.PictureGetterIntent;
import com.dalrimex.tools.log.KarkLog;
import com.dalrimex.tools.util.KarkToolsUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellero.truehr.ChooseContactActivity;
import com.wellero.truehr.HrApplication;
import com.wellero.truehr.R;
import com.wellero.truehr.connection.TrueHrConnection;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.util.TrueHrUtils;
import com.wellero.truehr.widget.PredicateLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONObject;

public class EmailCompose extends Activity{

    /**
     * Intent extra keys. When extras are present, onCreate reads both as String arrays and
     * initEmailBundle walks both, so a caller that passes extras should set both keys.
     */
    public static final String SEND_TO = "send_to";
    public static final String CC = "cc";

    /**
     * Limit in whole megabytes, checked in addFileLayout with integer division. A 10.9 MB file
     * gives 10 and is accepted, while an 11 MB file gives 11, which is more than 10, and is
     * refused.
     */
    private final int FILE_SIZE_LIMIT = 10;
    /**
     * These codes are passed to showSelectDialog and used as the chooser activity's request code.
     * onActivityResult switches on them together with the PictureGetterIntent codes, so all of
     * them must be distinct constants to compile as case labels.
     */
    private final int REQ_TO_CONTACT = 1;
    private final int REQ_CC_CONTACT = 2;
    private final int REQ_BCC_CONTACT = 3;
    /**
     * Dialog ids for onCreateDialog. Any id other than GET_PHOTO gets the video title, but only
     * these two ids start an intent when an item is picked.
     */
    private final int GET_PHOTO = 16;
    private final int GET_VIDEO = 17;


    /**
     * The attach popup and its adapter are built once in initPopupMenu and reused by every
     * attachFile tap.
     */
    private PopupMenuAdapter	mAdapter;
    private ListPopupWindow 	mPopupMenu;

    private EditText  edt_subject;
    private EditText  edt_compose;
    private PredicateLayout 	  contact_layout;
    private PredicateLayout 	  cc_layout;
    private PredicateLayout 	  bcc_layout;
    private RelativeLayout        attach_layout;
    private ImageButton           btn_add;

    private String[] to;
    private String[] cc;
    /**
     * These Vectors are what doSend sends. Directory matches are the Contact instances held by
     * ContactData. Typed addresses are new Contact objects whose fullName is null, and
     * onActivityResult relies on that null to keep typed entries when it merges a chooser result.
     */
    public Vector<Contact> toContacts;
    private Vector<Contact> ccContacts;
    private Vector<Contact> bccContacts;

    private ProgressDialog mProgressDialog;
    /**
     * Set when a picture is attached and cleared by the attachment's delete button. doSend takes
     * the path from attach_layout's tag, not from this field.
     */
    private String 		   mFilePath = "";

    /**
     * Shared inflater for the chip views. It is assigned in onCreate before initEmailBundle and
     * the CC callback first use it.
     */
    private LayoutInflater inflate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        // Built first so the popup and adapter exist before any attach tap can reach attachFile.
        initPopupMenu();

        // The three lists and the inflater must exist before initEmailBundle or getCCEmail's
        // callback add entries, because every add method writes to both.
        toContacts = new Vector<Contact>();
        ccContacts = new Vector<Contact>();
        bccContacts = new Vector<Contact>();

        inflate = LayoutInflater.from(this);

        // The dialog cannot be cancelled by the user, and its window background is made
        // transparent. It stays up from here until a getCCEmail callback hides it, so the screen
        // is blocked until the CC lookup ends.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mProgressDialog.setCancelable(false);
        showProgressDialog(getString(R.string.dialog_please_wait));

        contact_layout = (PredicateLayout) findViewById(R.id.email_contact_layout);
        cc_layout      = (PredicateLayout) findViewById(R.id.email_cc_layout);
        bcc_layout     = (PredicateLayout) findViewById(R.id.email_bcc_layout);

        edt_subject = (EditText) findViewById(R.id.email_edt_subject);
        edt_compose = (EditText) findViewById(R.id.email_edt_compose);

        attach_layout = (RelativeLayout) findViewById(R.id.attach_layout);
        btn_add       = (ImageButton) findViewById(R.id.email_btn_add);

        // getExtras returns null when the intent carries no extras. In that case to and cc stay
        // null and initEmailBundle is skipped.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            to = bundle.getStringArray(SEND_TO);
            cc = bundle.getStringArray(CC);

            initEmailBundle();

        }


        // Runs whether or not there were extras. On success the fetched address is added to the CC
        // list after any CC entries that came from the intent.
        getCCEmail();

    }

    /**
     * Asks the server for CC data using the stored token and the profile's employee id. On
     * success, it reads the CC address back from preferences, adds it through addContactCC, and
     * hides the progress dialog. Callbacks touch views, and hideProgressDialog posts to the UI
     * thread itself.
     */
    private void getCCEmail(){
        TrueHrConnection.getEmail(getApplicationContext(), TrueHrPreference.getToken(getApplicationContext()),
                MyProfile.getInstance(getApplicationContext()).myempId, new TrueHrConnection.OnTrueHrConnectionListener() {
                    @Override
                    public void onSuccess() {
                        addContactCC(TrueHrPreference.getCcEmail(getApplicationContext()));
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(String status_code, String status_txt) {
                        // Statuses 301 and 302 clear all stored data and return to the splash
                        // screen; 312 signs in again and asks once more; any other only hides the
                        // progress dialog.
                        if (status_code.equals("301")) {
                            hideProgressDialog();
                            TrueHrUtils.createDialog(EmailCompose.this,
                                    status_txt, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TrueHrUtils.clearAllData(EmailCompose.this);
                                    TrueHrUtils.startSplashActivity(EmailCompose.this);
                                    dialog.dismiss();

                                }
                            });
                        } else if (status_code.equals("302")) {
                            hideProgressDialog();
                            TrueHrUtils.createDialog(EmailCompose.this, status_txt, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TrueHrUtils.clearAllData(EmailCompose.this);
                                    TrueHrUtils.startSplashActivity(EmailCompose.this);
                                    dialog.dismiss();

                                }
                            });
                        } else if (status_code.equals("312")) {
                            // Signs in again with the temporary username, password and device id
                            // kept in preferences. On success the whole getCCEmail call is
                            // repeated, and the progress dialog is left showing until that retry
                            // ends. On login failure only the dialog is hidden.
                            TrueHrUtils.doLogin(EmailCompose.this, TrueHrPreference.getUsernameTmp(getApplicationContext()),
                                    TrueHrPreference.getPasswordTmp(getApplicationContext()), TrueHrPreference.getPrefsDeviceId(getApplicationContext()), new TrueHrUtils.OnLoginListener() {
                                        @Override
                                        public void onLoginSuccess() {
                                            getCCEmail();
                                        }

                                        @Override
                                        public void onLoginFail(String status_code, String status_txt) {
                                            hideProgressDialog();
                                        }
                                    });
                        } else {
                            hideProgressDialog();
                        }
                    }
                });
    }



    /**
     * This requires to and cc to be non-null. They are read from the SEND_TO and CC extras only
     * when the intent has extras.
     */
    private void initEmailBundle(){

        // To entries are added before CC entries, each in array order, so the chips appear in the
        // order the caller listed them. An empty array adds nothing.
        if(to.length > 0){
            for(String email :to){
                addContactSendTo(email);
            }
        }
        for(String email :cc){
            addContactCC(email);
        }

    }

    /**
     * Looks through the shared contact directory in order for the first entry whose email matches,
     * ignoring case. A match adds that directory Contact and shows its fullName. No match creates
     * a Contact with a null fullName and shows the raw address. There is no duplicate check, so
     * adding the same address twice yields two entries and two chips.
     */
    private void addContactSendTo(final String  email){
        boolean isFoundInBookmark = false;
        for (int i = 0; i < ContactData.getInstance(getApplicationContext()).data.size(); i++) {
            final Contact contact = ContactData.getInstance(getApplicationContext()).data.get(i);
            // Directory entries without an email are skipped, so equalsIgnoreCase is never called
            // on null here.
            if (contact.email != null) {
                if (contact.email.equalsIgnoreCase(email)) {
                    toContacts.add(contact);
                    final View view = inflate.inflate(R.layout.email_item_contact, null);
                    TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
                    txt_name.setText(contact.fullName);
                    ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);
                    if(!email.equals(to)){
                        // The listener captures this exact Contact and its own chip view as
                        // finals, so a tap removes only that one pairing even when the same
                        // address appears more than once.
                        btn_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toContacts.remove(contact);
                                contact_layout.removeView(view);
                            }
                        });
                    }else{
                        btn_delete.setVisibility(View.GONE);
                    }


                    contact_layout.addView(view, new ViewGroup.LayoutParams(4,4));
                    isFoundInBookmark = true;
                    // Stops at the first match, so an address shared by several directory entries
                    // maps to the earliest one.
                    break;
                }
            }
        }
        if (!isFoundInBookmark) {
            // The null fullName marks this as a typed address. When onActivityResult rebuilds the
            // chips, it shows the email for such entries and never drops them.
            final Contact contact_email = new Contact();
            contact_email.fullName = null;
            contact_email.email = email;

            toContacts.add(contact_email);

            final View view = inflate.inflate(R.layout.email_item_contact, null);
            TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
            txt_name.setText(email);
            ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toContacts.remove(contact_email);
                    contact_layout.removeView(view);
                }
            });

            contact_layout.addView(view, new ViewGroup.LayoutParams(4,4));
        }
    }

    /**
     * Uses the same lookup as addContactSendTo. The difference is that a chip whose address equals
     * the profile's email_emp, ignoring case, gets no delete button, in both the matched and the
     * typed branch, so that address cannot be removed from a chip made here.
     */
    private void addContactCC(final String email){
        boolean isFoundInBookmark = false;

        for(int i = 0; i < ContactData.getInstance(getApplicationContext()).data.size(); i++) {
            final Contact contact = ContactData.getInstance(getApplicationContext()).data.get(i);
            if(contact.email != null) {
                if (contact.email.equalsIgnoreCase(email)) {

                    ccContacts.add(contact);

                    final View view = inflate.inflate(R.layout.email_item_contact, null);
                    TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
                    txt_name.setText(contact.fullName);
                    ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);

                    if (email.equalsIgnoreCase(MyProfile.getInstance(getApplicationContext()).email_emp)) {
                        btn_delete.setVisibility(View.GONE);
                    } else {
                        btn_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ccContacts.remove(contact);
                                cc_layout.removeView(view);
                            }
                        });
                    }
                    // Added only after the delete button has been set up or hidden, so the chip
                    // appears in its final state.
                    cc_layout.addView(view, new ViewGroup.LayoutParams(4, 4));
                    isFoundInBookmark = true;
                    break;
                }
            }
        }
        if (!isFoundInBookmark) {
            final Contact contact_email = new Contact();
            contact_email.fullName = null;
            contact_email.email = email;

            ccContacts.add(contact_email);

            final View view = inflate.inflate(R.layout.email_item_contact, null);
            TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
            txt_name.setText(email);

            ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);

            // The same own-address rule as in the matched branch, so a typed or server-supplied
            // address equal to email_emp is also fixed in place.
            if(email.equalsIgnoreCase(MyProfile.getInstance(getApplicationContext()).email_emp)){
                btn_delete.setVisibility(View.GONE);
            }else {
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ccContacts.remove(contact_email);
                        cc_layout.removeView(view);
                    }
                });
            }
            cc_layout.addView(view,new ViewGroup.LayoutParams(4, 4));
        }
    }


    /**
     * Uses the same directory lookup as the To and CC methods. Every BCC chip gets a working
     * delete button, with no own-address exception.
     */
    private void addContactBCC(final String email){
        boolean isFoundInBookmark = false;

        for(int i = 0; i < ContactData.getInstance(getApplicationContext()).data.size(); i++) {
            final Contact contact = ContactData.getInstance(getApplicationContext()).data.get(i);
            if(contact.email != null && contact.email.equalsIgnoreCase(email)) {

                bccContacts.add(contact);

                final View view = inflate.inflate(R.layout.email_item_contact, null);
                TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
                txt_name.setText(contact.fullName);
                ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bccContacts.remove(contact);
                        bcc_layout.removeView(view);
                    }
                });
                bcc_layout.addView(view, new ViewGroup.LayoutParams(4, 4));
                isFoundInBookmark = true;
                break;
            }
        }
        if (!isFoundInBookmark) {
            final Contact contact_email = new Contact();
            contact_email.fullName = null;
            contact_email.email = email;

            bccContacts.add(contact_email);

            final View view = inflate.inflate(R.layout.email_item_contact, null);
            TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
            txt_name.setText(email);
            ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bccContacts.remove(contact_email);
                    bcc_layout.removeView(view);
                }
            });
            bcc_layout.addView(view,new ViewGroup.LayoutParams(4, 4));
        }

    }



    /**
     * Toggles the popup: a tap while it is open closes it. Otherwise the width is set to 160 dp
     * converted to pixels, and the popup is anchored to the tapped view and shown.
     */
    public void attachFile(View v) {
        if(mPopupMenu.isShowing())
            mPopupMenu.dismiss();
        else {
            mPopupMenu.setContentWidth((int) ConvertValue.dpToPixel(getApplicationContext(), 160));
            mAdapter.notifyDataSetChanged();
            mPopupMenu.setAnchorView(v);
            mPopupMenu.show();
        }
    }

    /**
     * Creates one menu item per string in R.array.menu_attach. A tap on position 0 opens the photo
     * source dialog, position 1 opens the video source dialog, and any other position only closes
     * the popup.
     */
    private void initPopupMenu() {
        String[] menus = getResources().getStringArray(R.array.menu_attach);
        PopupMenuItem[] data = new PopupMenuItem[menus.length];
        for(int i = 0; i < data.length; i++)
            data[i] = new PopupMenuItem(menus[i]);

        mAdapter = new PopupMenuAdapter(EmailCompose.this, R.layout.popup_menu_layout, data);

        // Modal means the popup takes touches outside it, and such a touch closes it. The
        // background is replaced with a BitmapDrawable that holds no bitmap.
        mPopupMenu = new ListPopupWindow(EmailCompose.this, null, R.style.Widget_AppCompat_Light_PopupMenu);
        mPopupMenu.setAdapter(mAdapter);
        mPopupMenu.setDropDownAlwaysVisible(false);
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
        mPopupMenu.setModal(true);
        mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                switch (position) {
                    case 0:
                        onCreateDialog(GET_PHOTO).show();
                        break;
                    case 1:
                        onCreateDialog(GET_VIDEO).show();
                        break;
                    default:
                        break;

                }
                // Dismissed after the switch so the popup closes whichever item was picked,
                // including positions with no action.
                mPopupMenu.dismiss();
            }
        });
    }

    /**
     * Copies the email of each entry in the chosen list, in list order, including typed addresses.
     * An unknown request code returns an empty list rather than null.
     */
    private ArrayList<String> getEmails(int request_code){
        ArrayList<String> tmp = new ArrayList<String>();
        switch(request_code){
            case REQ_TO_CONTACT:
                for(int i = 0; i <toContacts.size();i++){
                    tmp.add(toContacts.get(i).email);
                }
                break;
            case REQ_CC_CONTACT:
                for(int i = 0; i <ccContacts.size();i++){
                    tmp.add(ccContacts.get(i).email);
                }
                break;
            case REQ_BCC_CONTACT:
                for(int i = 0; i <bccContacts.size();i++){
                    tmp.add(bccContacts.get(i).email);
                }
                break;
            default:
                break;
        }
        return tmp;
    }

    /**
     * The three button handlers differ only in the request code, which decides the dialog title,
     * the target list and the chooser's request code.
     */
    public void addContact(View v) {
        showSelectDialog(REQ_TO_CONTACT);
    }

    public void addCcContact(View v) {
        showSelectDialog(REQ_CC_CONTACT);
    }
    public void addBccContact(View v) {
        showSelectDialog(REQ_BCC_CONTACT);
    }

    /**
     * Offers two sources from R.array.email_add_contact_from. Item 0 asks for a typed address, and
     * item 1 opens ChooseContactActivity. For both, request_code picks which of the three lists
     * receives the result.
     */
    private void showSelectDialog(final int request_code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EmailCompose.this);
        switch(request_code){
            case REQ_TO_CONTACT:
                builder.setTitle(getString(R.string.email_add_to_contact));
                break;
            case REQ_CC_CONTACT:
                builder.setTitle(getString(R.string.email_add_cc_contact));
                break;
            case REQ_BCC_CONTACT:
                builder.setTitle(getString(R.string.email_add_bcc_contact));
                break;
            default:
                break;
        }


        builder.setItems(R.array.email_add_contact_from, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        AlertDialog.Builder inputDialog = new AlertDialog.Builder(EmailCompose.this);
                        inputDialog.setTitle(getString(R.string.email_add_email));
                        final EditText edt_email = new EditText(EmailCompose.this);
                        inputDialog.setView(edt_email).setPositiveButton(R.string.email_Done,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String email = edt_email.getText().toString();
                                        // Validation runs before the empty check. An invalid
                                        // address shows an error dialog and nothing is added; the
                                        // input dialog still closes, because AlertDialog buttons
                                        // dismiss their dialog on click.
                                        if(!KarkToolsUtils.isValidEmail(email)){
                                            TrueHrUtils.createDialog(EmailCompose.this,getString(R.string.dialog_email_is_invalid),null);
                                        }else {
                                            if (email != null && email.length() != 0) {
                                                // Calls the same add method that the intent extras
                                                // use, so a typed address gets the directory lookup
                                                // and the own-address rule for CC.
                                                switch (request_code) {
                                                    case REQ_TO_CONTACT:
                                                        addContactSendTo(email);
                                                        break;
                                                    case REQ_CC_CONTACT:
                                                        addContactCC(email);
                                                        break;
                                                    case REQ_BCC_CONTACT:
                                                        addContactBCC(email);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.email_Cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                        inputDialog.create().show();
                        break;
                    case 1:
                        // Sends the current list's addresses under the key intent_contact. The
                        // chooser's answer is read back under the same key in onActivityResult.
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("intent_contact",getEmails(request_code));
                        Intent bookmarkIntent = new Intent(getApplicationContext(),
                                ChooseContactActivity.class);

                        bookmarkIntent.putExtras(bundle);
                        // request_code doubles as the activity request code, which is how
                        // onActivityResult knows which list the returned selection belongs to.
                        startActivityForResult(bookmarkIntent, request_code);
                        overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled chooser or camera leaves the lists and
        // the attachment as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // request codes used by PictureGetterIntent
                case PictureGetterIntent.REQUEST_CODE:
                    // The gallery picker started with PictureGetterIntent.REQUEST_CODE from
                    // onCreateDialog arrives here.
                    managePictureGetterIntent(data);
                    break;
                case PictureGetterIntent.REQUEST_CODE + 1:
                    managePictureCaptureIntent(data);
                    break;
                // Codes REQUEST_CODE + 2 and + 3 both go to manageVideoCaptureIntent, which reads
                // the URI from the result intent in either case.
                case PictureGetterIntent.REQUEST_CODE + 2:
                    manageVideoCaptureIntent(data);
                    break;
                case PictureGetterIntent.REQUEST_CODE + 3:
                    manageVideoCaptureIntent(data);
                    break;
                case REQ_TO_CONTACT:
                    // Merges the chooser's selection into toContacts. Example: the list holds
                    // directory contact A and typed address x, and the chooser returns only B's
                    // email. B is added and A is removed because it was not returned. x is kept
                    // because its fullName is null. The result is [A removed, x, B].
                    ArrayList<String> tmpTo = data.getStringArrayListExtra("intent_contact");
                    // A working copy of the current list. Every entry still in it after the first
                    // loop was not in the returned selection.
                    Vector<Contact> tmpToContact = (Vector)toContacts.clone();
                    int i ;
                    for(i = 0;i < tmpTo.size();i++){

                        for (int j = 0; j < ContactData.getInstance(getApplicationContext()).data.size(); j++) {
                            Contact contact = ContactData.getInstance(getApplicationContext()).data.get(j);
                            // The chooser's string is the receiver, so a directory entry with a
                            // null email simply fails the comparison instead of throwing.
                            if(tmpTo.get(i).equalsIgnoreCase(contact.email)){
                                if (!toContacts.contains(contact)) {
                                    toContacts.add(contact);
                                }
                                // Taking the match out of the copy marks it as still selected, so
                                // the second loop keeps it.
                                tmpToContact.removeElement(contact);
                                break;
                            }
                        }
                    }
                    // Leftover entries that have a fullName were deselected in the chooser and are
                    // dropped. Typed entries have a null fullName and always survive a chooser
                    // round trip.
                    for(i = 0 ;i < tmpToContact.size();i++) {
                        Contact contact = tmpToContact.get(i);
                        if(contact.fullName != null){
                            if(toContacts.contains(contact)){
                                toContacts.removeElement(contact);
                            }
                        }
                    }
                    if(tmpToContact.size() != 0){
                        tmpToContact.clear();
                    }

                    int childTO = contact_layout.getChildCount();
                    if(childTO >= 0){
                        // All To chips are discarded and rebuilt from toContacts, so views and
                        // list match again after the merge.
                        contact_layout.removeAllViews();
                        for(final Contact contact: toContacts){
                            final View view = inflate.inflate(R.layout.email_item_contact, null);
                            TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
                            String name = contact.fullName;

                            // Null, empty or the literal text "null" counts as no name, and the
                            // chip shows the email instead.
                            if(name == null || name.length() == 0 || name.equals("null")){
                                txt_name.setText(contact.email);
                            }else{
                                txt_name.setText(contact.fullName);
                            }

                            ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);
                            // Every rebuilt chip gets a working delete button that removes its own
                            // Contact and view.
                            btn_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toContacts.remove(contact);
                                    contact_layout.removeView(view);
                                }
                            });
                            contact_layout.addView(view,new ViewGroup.LayoutParams(4, 4));
                        }
                    }
                    break;
                case REQ_CC_CONTACT:
                    // Applies the same merge and rebuild as the To case to ccContacts. Unlike
                    // addContactCC, the rebuilt chips all get a delete button, including one for
                    // the profile's own address.
                    ArrayList<String> tmpCC = data.getStringArrayListExtra("intent_contact");
                    Vector<Contact> tmpCcContact = (Vector)ccContacts.clone();

                    for(i = 0;i < tmpCC.size();i++){

                        for (int j = 0; j < ContactData.getInstance(getApplicationContext()).data.size(); j++) {
                            Contact contact = ContactData.getInstance(getApplicationContext()).data.get(j);
                            if(tmpCC.get(i).equalsIgnoreCase(contact.email)){
                                if (!ccContacts.contains(contact)) {
                                    ccContacts.add(contact);
                                }
                                tmpCcContact.removeElement(contact);
                                break;
                            }
                        }
                    }
                    for(i = 0 ;i < tmpCcContact.size();i++) {
                        Contact contact = tmpCcContact.get(i);
                        if(contact.fullName != null){
                            if(ccContacts.contains(contact)){
                                ccContacts.removeElement(contact);
                            }
                        }
                    }
                    if(tmpCcContact.size() != 0){
                        tmpCcContact.clear();
                    }

                    int childCC = cc_layout.getChildCount();
                    if(childCC >= 0){
                        cc_layout.removeAllViews();
                        for(final Contact contact: ccContacts){
                            final View view = inflate.inflate(R.layout.email_item_contact, null);
                            TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
                            String name = contact.fullName;
                            if(name == null || name.length() == 0 || name.equals("null")){
                                txt_name.setText(contact.email);
                            }else{
                                txt_name.setText(contact.fullName);
                            }
                            ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);
                            btn_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ccContacts.remove(contact);
                                    cc_layout.removeView(view);
                                }
                            });
                            cc_layout.addView(view,new ViewGroup.LayoutParams(4, 4));
                        }
                    }

                    break;
                case REQ_BCC_CONTACT:
                    // Applies the same merge and rebuild as the To case to bccContacts.
                    ArrayList<String> tmpBCC = data.getStringArrayListExtra("intent_contact");
                    Vector<Contact> tmpBccContact = (Vector)bccContacts.clone();

                    for(i = 0;i < tmpBCC.size();i++){

                        for (int j = 0; j < ContactData.getInstance(getApplicationContext()).data.size(); j++) {
                            Contact contact = ContactData.getInstance(getApplicationContext()).data.get(j);
                            if(tmpBCC.get(i).equalsIgnoreCase(contact.email)){
                                if (!bccContacts.contains(contact)) {
                                    bccContacts.add(contact);
                                }
                                tmpBccContact.removeElement(contact);
                                break;
                            }
                        }
                    }
                    for(i = 0 ;i < tmpBccContact.size();i++) {
                        Contact contact = tmpBccContact.get(i);
                        if(contact.fullName != null){
                            if(bccContacts.contains(contact)){
                                bccContacts.removeElement(contact);
                            }
                        }
                    }
                    if(tmpBccContact.size() != 0){
                        tmpBccContact.clear();
                    }

                    int childBcc = bcc_layout.getChildCount();
                    if(childBcc >= 0){
                        bcc_layout.removeAllViews();
                        for(final Contact contact: bccContacts){
                            final View view = inflate.inflate(R.layout.email_item_contact, null);
                            TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
                            String name = contact.fullName;
                            if(name == null || name.length() == 0 || name.equals("null")){
                                txt_name.setText(contact.email);
                            }else{
                                txt_name.setText(contact.fullName);
                            }
                            ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);
                            btn_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bccContacts.remove(contact);
                                    bcc_layout.removeView(view);
                                }
                            });
                            bcc_layout.addView(view,new ViewGroup.LayoutParams(4, 4));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Turns the picked image's content URI into a file path and attaches it. A result with no URI
     * attaches nothing.
     */
    private void managePictureGetterIntent(Intent data){

        Uri uri = data.getData();
        if (uri != null) {
            mFilePath = KarkToolsUtils.getRealPathFromURI(this, uri);
            addFileLayout(mFilePath);
        }
    }

    /**
     * The result intent is not read. The photo is taken from the fixed
     * PictureGetterIntent.CAPTURE_PATH and copied into the MediaStore image collection. The
     * temporary file is then deleted, and the new media entry's path is attached.
     */
    private void managePictureCaptureIntent(Intent data){
        Uri uri = null;
        File file = new File(PictureGetterIntent.CAPTURE_PATH);
        KarkLog.d(file.getAbsolutePath());
        try {
            // If the file is missing, the exception is caught, uri stays null and nothing is
            // attached.
            uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null));
            // Reached only after insertImage returns, so if insertImage throws, the captured file
            // is kept on disk.
            file.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (uri != null) {
            mFilePath = KarkToolsUtils.getRealPathFromURI(this, uri);
            addFileLayout(mFilePath);
        }
    }

    /**
     * Attaches the video behind the returned URI. Unlike the picture handlers, this does not
     * update mFilePath.
     */
    private void manageVideoCaptureIntent(Intent data){
        Uri uri = data.getData();
        if (uri != null) {
            String path = KarkToolsUtils.getRealPathFromURI(getApplicationContext(), uri);
            addFileLayout(path);
        }
    }

    /**
     * Checks that the file exists and is within FILE_SIZE_LIMIT, then shows it as the single
     * attachment chip. The path is kept as attach_layout's tag, and the add button is hidden while
     * an attachment is present.
     */
    private void addFileLayout(final String path){

        String file_name =  KarkToolsUtils.getFileNameFromPath(path);

        final int megaByte = 1024 * 1024;

        File file = new File(path);
        // A path that does not exist, for example one the URI lookup could not resolve, shows a
        // not-found dialog and changes nothing.
        if(file.exists()) {

            // Whole megabytes by integer division: 12,000,000 bytes / 1,048,576 = 11, which is
            // more than 10, so the oversize dialog is shown and any current attachment is kept.
            if (file.length() / megaByte > FILE_SIZE_LIMIT) {
                LayoutInflater inflate = LayoutInflater.from(this);

                final View view = inflate.inflate(R.layout.alert_dialog_layout, null);
                final Dialog dialog = TrueHrUtils.createDialog(EmailCompose.this, view, R.drawable.bg_popup_dark);
                dialog.show();
                TextView txt_message = (TextView) view.findViewById(R.id.alert_dialog_txt_message);
                txt_message.setText(R.string.dialog_over_file_size);

                Button btn_ok = (Button) view.findViewById(R.id.alert_dialog_btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            } else {
                // Only one attachment is allowed. A new file replaces the previous chip, and the
                // tag is reset before the new path is stored.
                if (attach_layout.getChildCount() != 0){
                    attach_layout.removeAllViews();
                    attach_layout.setTag("");
                }
                    final View view = inflate.inflate(R.layout.email_item_attach, null);
                    TextView txt_name = (TextView) view.findViewById(R.id.email_item_contact_name);
                    TextView file_size = (TextView) view.findViewById(R.id.email_item_file_size);

                    File tmp = new File(path);
                    if(tmp.exists()){
                        // The displayed size uses true division with two decimals. For example,
                        // 2,621,440 bytes / 1,048,576.0 = 2.5, shown as "2.50 MB.".
                        DecimalFormat format = new DecimalFormat("0.00");
                        String size =  format.format((tmp.length()/1048576.0))+" MB.";
                        file_size.setText(size);
                    }

                    txt_name.setText(file_name);
                    view.findViewById(R.id.email_imv_attachment).setVisibility(View.VISIBLE);
                    // Tapping the chip opens the attached file through IntentView with the stored
                    // path.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentView.view(EmailCompose.this, path);
                        }
                    });
                    ImageButton btn_delete = (ImageButton) view.findViewById(R.id.email_item_btn_delete);
                    btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag keeps the old path after delete, but doSend reads the tag
                            // only when attach_layout has child views, so the removed file is not
                            // sent.
                            mFilePath = "";
                            attach_layout.removeAllViews();
                            btn_add.setVisibility(View.VISIBLE);
                        }
                    });

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = (int) ConvertValue.dpToPixel(getApplicationContext(),8);
                    attach_layout.addView(view, params);
                    // This tag, not mFilePath, is where doSend finds the file to send.
                    attach_layout.setTag(path);
                    btn_add.setVisibility(View.GONE);
            }
        }else{
            TrueHrUtils.createDialog(this,getString(R.string.dialog_file_not_found),null);
        }
    }



    /**
     * Called directly from the popup listener, so each tap builds a new dialog. Items come from
     * R.array.attach_from: 0 captures with the camera and 1 picks an existing item, for photo or
     * video depending on id.
     */
    @Override
    public Dialog onCreateDialog(final int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(EmailCompose.this);

        if(id == GET_PHOTO){
            builder.setTitle(getString(R.string.email_attach_photo));
        }else{
            builder.setTitle(getString(R.string.email_attach_video));
        }

        builder.setItems(R.array.attach_from, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if(id == GET_PHOTO) {
                    switch(which){
                        case 0:
                            PictureGetterIntent.startPictureCaptureIntent(EmailCompose.this);
                            break;
                        case 1:
                            PictureGetterIntent.startPictureGetterIntent(EmailCompose.this, PictureGetterIntent.REQUEST_CODE);
                            break;
                    }
                }else if(id == GET_VIDEO){
                    switch(which){
                        case 0:
                            PictureGetterIntent.startVideoCaptureIntent(EmailCompose.this);
                            break;
                        case 1:
                            PictureGetterIntent.startVideoGetterIntent(EmailCompose.this);
                            break;
                    }
                }
            }
        });
        return builder.create();
    }
    /**
     * Builds the no-subject confirmation. Cancel closes it and keeps the draft. The OK button is
     * relabelled as send, and it dismisses the dialog before calling doSend, so the progress
     * dialog is what stays on screen.
     */
    public Dialog onCreateNoSubjectDialog(){

        final LayoutInflater inflate = LayoutInflater.from(this);

        final View mainView = inflate.inflate(R.layout.confirm_dialog_layout, null);
        final Dialog dialog = TrueHrUtils.createDialog(EmailCompose.this, mainView, R.drawable.bg_popup_dark);

        TextView txt_message = (TextView) mainView.findViewById(R.id.alert_dialog_txt_message);
        txt_message.setText(R.string.dialog_no_subject);

        Button btn_cancel = (Button) mainView.findViewById(R.id.alert_dialog_btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        Button btn_ok = (Button) mainView.findViewById(R.id.alert_dialog_btn_ok);
        btn_ok.setText(R.string.btn_send);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                doSend();
            }
        });

        return dialog;
    }

    /**********************************************************************************************
     *
     *                                    Handling Event
     *
     *
     **********************************************************************************************/



    public void onCancel(View v){
        // Discards the draft without a prompt. The finish override below plays the exit animation.
        finish();
    }

    /**
     * At least one To recipient is required, and that is checked first. An empty subject needs
     * confirmation. The body, CC and BCC may be empty.
     */
    public void onSend(View v) {
        String subject = edt_subject.getText().toString();


        if (toContacts == null || toContacts.size() == 0) {
            TrueHrUtils.createDialog(EmailCompose.this,getString(R.string.dialog_no_mailto),null);
        } else {
            if (subject.length() == 0) {
                onCreateNoSubjectDialog().show();
            } else {
                doSend();
            }
        }

    }

    /**
     * Shows the sending dialog, then builds and posts the request on a new thread. The response
     * handler decides when the dialog goes away and whether the screen closes.
     */
    private void doSend(){

        showProgressDialog(getString(R.string.dialog_sending));

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String fileName = "";
                File file = null;
                // A file is sent only when attach_layout holds a chip and its tag is a non-empty
                // path. Otherwise the file is null and the file name is empty.
                if (attach_layout.getChildCount() != 0){
                    String filePath = attach_layout.getTag().toString();
                    if(filePath != null && filePath.length() != 0){
                        file = new File(filePath);
                        fileName = KarkToolsUtils.getFileNameFromPath(filePath);
                    }
                }

                // Each list is joined into one comma-separated string. An empty list is sent as an
                // empty string.
                String mailTo = "";
                if (toContacts != null && toContacts.size() != 0) {
                    mailTo = getAllStringEmail(toContacts);
                }

                String mailCc = "";
                if (ccContacts != null && ccContacts.size() != 0) {
                    mailCc = getAllStringEmail(ccContacts);
                }

                String mailBcc = "";
                if (bccContacts != null && bccContacts.size() != 0) {
                    mailBcc = getAllStringEmail(bccContacts);
                }

                String token = TrueHrPreference.getToken(getApplicationContext());
                MyProfile myProfile = MyProfile.getInstance(getApplicationContext());
                System.gc();
                RequestParams params = TrueHrRestClient.initSendEmailParams(
                        token,
                        myProfile.myempId,
                        myProfile.email_emp,
                        mailTo,
                        mailCc,
                        mailBcc,
                        edt_subject.getText().toString(),
                        edt_compose.getText().toString(),
                        fileName,
                        file);

                TrueHrRestClient client = new TrueHrRestClient();
                // The URL with its parameters is built only to be written into the error logs
                // below.
                final String url = TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_SEND_EMAIL, params);
                client.postEmail(getApplicationContext(), TrueHrRestClient.API_SEND_EMAIL, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        super.onSuccess(statusCode, headers, json);

                        try {
                            JSONObject jsonRes = json.getJSONObject("response");
                            String status_code = jsonRes.getString("status_code");
                            String status_txt  = jsonRes.getString("status_txt");

                            // Status 200 hides progress and shows a sent message whose OK closes
                            // the screen. Statuses 301, 302 and 312 log the reply, then clear all
                            // stored data and return to the splash screen. Here 312 does not sign
                            // in again, unlike in getCCEmail.
                            if(status_code.equals("200")){
                                hideProgressDialog();
                                TrueHrUtils.createDialog(EmailCompose.this,getString(R.string.email_your_email_has_been_sent), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            }else if(status_code.equals("301")) {
                                // The log call returns a notice that is appended under the
                                // server's status text in the dialog.
                                String log_notice = HrApplication.log_report.Log("F",status_code, "B", url, json.toString());
                                TrueHrUtils.createDialog(
                                        EmailCompose.this,
                                        status_txt + "\n" + log_notice,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                TrueHrUtils.clearAllData(EmailCompose.this);
                                                TrueHrUtils.startSplashActivity(EmailCompose.this);

                                                dialog.dismiss();
                                            }
                                        });
                                hideProgressDialog();
                            }else if(status_code.equals("302")){
                                String log_notice = HrApplication.log_report.Log("F",status_code, "B", url, json.toString());
                                TrueHrUtils.createDialog(EmailCompose.this, status_txt + "\n" + log_notice, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TrueHrUtils.clearAllData(EmailCompose.this);
                                        TrueHrUtils.startSplashActivity(EmailCompose.this);

                                        dialog.dismiss();
                                    }
                                });
                                hideProgressDialog();
                            }else if(status_code.equals("312")){
                                String log_notice = HrApplication.log_report.Log("F",status_code, "B", url, json.toString());
                                TrueHrUtils.createDialog(EmailCompose.this, status_txt + "\n" + log_notice, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TrueHrUtils.clearAllData(EmailCompose.this);
                                        TrueHrUtils.startSplashActivity(EmailCompose.this);

                                        dialog.dismiss();
                                    }
                                });
                                hideProgressDialog();
                            }else {
                                String log_notice = HrApplication.log_report.Log("F",status_code, "B", url, json.toString());
                                TrueHrUtils.createDialog(EmailCompose.this, status_txt + "\n" + log_notice,  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                hideProgressDialog();
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            hideProgressDialog();
                        }

                    }

                    // Transport-level failures hide progress and pass the URL and raw response to
                    // TrueHrUtils.onFailure, which handles the reporting.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        hideProgressDialog();
                        TrueHrUtils.onFailure(EmailCompose.this,throwable,url,"F",responseString);
                    }
                });


            }
        });
        thread.start();

    }



    private String getAllStringEmail(Vector<Contact> contacts){
        String tmp = "";

        int length = contacts.size();
        for(int i = 0;i < length;i++){
            Contact contact = contacts.get(i);
            tmp += contact.email;
            if(i < length-1){
                tmp += ",";
            }
        }
        return tmp;
    }

    /**
     * Loads the entire content behind the URI into memory, reading in 1024-byte chunks until read
     * returns -1. openInputStream throws FileNotFoundException, an IOException, when the URI
     * cannot be opened.
     */
    public byte[] readBytes(Uri uri) throws IOException {
        // this dynamically extends to take the bytes you read
        InputStream inputStream = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /**
     * One popup row's text. Only txt_menu is set by the constructor and read by the adapter.
     */
    private static class PopupMenuItem {
        public String txt_menu;
        public int textResId;
        public PopupMenuItem(String text) {
            txt_menu = text;
        }
    }

    /**
     * Keeps its own reference to the items array. getView and getCount read that array instead of
     * the ArrayAdapter's storage.
     */
    private class PopupMenuAdapter extends ArrayAdapter<PopupMenuItem> {

        Context context;
        int layoutResourceId;
        PopupMenuItem data[] = null;

        public PopupMenuAdapter(Context context, int layoutResourceId, PopupMenuItem[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row when the list provides one, and otherwise inflates a new one
            // from the layout given to the constructor.
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutResourceId, parent, false);
            }
            PopupMenuItem pItem = data[position];
            TextView text = (TextView) view.findViewById(R.id.txt_menu);
            text.setText(pItem.txt_menu);

            // The divider view is hidden on the last row so there is no line below the final item.
            if (position == getCount()-1) {
                view.findViewById(R.id.line).setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public int getCount() {
            return data.length;
        }

    }

    /**
     * Posts to the UI thread, so the send thread and network callbacks can call it. If the dialog
     * is already showing, it is dismissed and the method posts itself again, so the next pass
     * shows it with the new message.
     */
    private void showProgressDialog(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.setMessage(message);
                    mProgressDialog.show();
                }else{
                    mProgressDialog.dismiss();
                    showProgressDialog(message);
                }
            }
        });
    }

    /**
     * Posts to the UI thread and dismisses only a dialog that is currently showing, so calling it
     * twice, as some failure paths can, does nothing the second time.
     */
    private void hideProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Every exit goes through here, including onCancel, the sent confirmation and the browser-like
     * back from this screen, so the same closing animation always plays.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_from_center, R.anim.slide_out_right_t);
    }
}
