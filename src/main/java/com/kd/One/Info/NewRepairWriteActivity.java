/*
 * Lets the user write a new repair request or edit an existing one by choosing one of five
 * categories from a bottom sheet, typing a description and submitting it through
 * ApiUrls.NetworkCall, whose reply returns to onResponse. onCreate reads the intent extras to pick
 * the mode: when "repairType" is present the fields are prefilled and completion sends an update
 * carrying repairDtlSeq; otherwise the type defaults to code "10" and completion sends an insert.
 * The repairType and content fields hold the current selection and text, kept current by the
 * picker and the text watcher. The single alertDialog field gates every message dialog, because
 * each show is guarded by a null check and each button listener dismisses it and sets it back to
 * null.
 */
package com.kd.One.Info;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kd.One.Main.MainApplication;
import com.kd.One.Views.CustomScrollView;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.MessageDialog;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import com.kd.One.R;

public class NewRepairWriteActivity extends BaseActivity implements View.OnClickListener, ResponseListener
{

    /**
     * Passed to every NetworkCall as its tag.
     */
    private String TAG = "NewRepairWriteActivity";

    private ImageView backButton;
    private CustomScrollView scrollView;
    private TextView repairTypeText, repairCount;
    private EditText contentEdit;
    private LinearLayout contentLayout;
    private Button completeButton;

    private HomeNetPrefs repairApi;

    /**
     * Server category code sent with both insert and update; always one of the code fields below,
     * set in onCreate and by the picker.
     */
    private String repairType;

    private String repairTypeName = "";
    private String repairName = "";
    private String content = "";

    /**
     * Sent only with updates; stays empty unless the "repairInfoSeq" extra is supplied.
     */
    private String repairDtlSeq = "";

    /**
     * Null means no message dialog is showing, which is the condition every show in this class
     * checks first.
     */
    private MessageDialog alertDialog;

    /**
     * Labels for the picker buttons; a tap is mapped to a code by comparing the label with string
     * resources, so a label matching none of them leaves repairType unchanged.
     */
    private String[] items = {"전기시설", "건축시설", "설비시설", "홈네트워크", "기타"};

    /**
     * Codes pair with the picker labels in order: electric 10, building 20, facility 30, home
     * network 40, other 90.
     */
    private String code10 = "10";
    private String code20 = "20";
    private String code30 = "30";
    private String code40 = "40";
    private String code90 = "90";


    /**
     * Closes the screen with RESULT_OK. This also runs after network errors and the
     * back-press confirmation, not only after a successful save.
     */
    private android.view.View.OnClickListener successListener = new android.view.View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            alertDialog.dismiss();
            alertDialog = null;
            setResult(RESULT_OK);
            finish();
        }

    };

    /**
     * Used for an access-denied reply: closes the dialog and logs the user out through
     * MainApplication.
     */
    private android.view.View.OnClickListener loginListener = new android.view.View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            alertDialog.dismiss();
            alertDialog = null;
            MainApplication.logout(NewRepairWriteActivity.this);
        }

    };

    /**
     * Only closes the dialog, so the screen stays open and the user can edit and submit again.
     */
    private android.view.View.OnClickListener cancelListener = new android.view.View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }

    };

    @Override
    public void onResponse(String responseName, String response)
    {
        if ( response != null )
        {
            try
            {
                JSONObject res = new JSONObject(response);
                // Success is decided solely by the error-code field equalling the success code;
                // the response name then selects the message text.
                if ( AppUtils2.getJsonString( res, ApiUrls.errorCodeKey ).equals( ApiUrls.resultCodeSuccess ) )
                {
                    // Stays empty if responseName is neither the insert nor the update code, so an
                    // empty success dialog would still close the screen.
                    String message = "";

                    if ( responseName.equals( ApiUrls.repairInsertCode ) )
                    {
                        message = getString( R.string.repair_insert_success );
                    }
                    else if ( responseName.equals( ApiUrls.repairUpdateCode ) )
                    {
                        message = getString( R.string.repair_update_success );
                    }
                    // Skips showing when a dialog is already open, so overlapping replies or taps
                    // cannot stack dialogs.
                    if ( alertDialog == null )
                    {
                        alertDialog = new MessageDialog( this, R.layout.message_alert, getString( R.string.alert_title ), message, successListener );
                        alertDialog.show();
                    }
                }
                else if ( AppUtils2.getJsonString( res, ApiUrls.errorCodeKey ).equals( ApiUrls.resultCodeAccessDenied ) )
                {
                    if ( alertDialog == null )
                    {
                        // Shows the server's error text; confirming logs out instead of returning
                        // to the form.
                        alertDialog = new MessageDialog( this, R.layout.message_alert, getString( R.string.access_denied_title ), AppUtils2.getJsonString( res, ApiUrls.errorNameKey ), loginListener );
                        alertDialog.show();
                    }
                }
                else
                {
                    if ( alertDialog == null )
                    {
                        // Any other error code shows the server's message and keeps the form open
                        // for another try.
                        alertDialog = new MessageDialog( this, R.layout.message_alert, getString( R.string.alert_title ), AppUtils2.getJsonString( res, ApiUrls.errorNameKey ), cancelListener );
                        alertDialog.show();
                    }
                }

            }
            catch ( JSONException e )
            {
                // A reply that is not valid JSON is reported as a network error but keeps the form
                // open.
                if ( alertDialog == null )
                {
                    alertDialog = new MessageDialog( this, R.layout.message_alert, getString( R.string.alert_title ), getString( R.string.network_error ), cancelListener );
                    alertDialog.show();
                }
            }

        }
        else
        {
            if ( alertDialog == null )
            {
                // A null response also reports a network error, yet here the dialog closes the
                // screen with RESULT_OK rather than keeping the form.
                alertDialog = new MessageDialog( this, R.layout.message_alert, getString( R.string.alert_title ), getString( R.string.network_error ), successListener );
                alertDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if ( alertDialog == null )
        {
            // Confirm dialog: the cancel button keeps the form, the confirm button closes the
            // screen through successListener. While another dialog is showing, nothing new is
            // opened.
            alertDialog = new MessageDialog( this, R.layout.message_confirm_alert, getString( R.string.alert_title ), getString( R.string.repair_cancel_confirm ), getString( R.string.cancel ), getString( R.string.confirm ), cancelListener, successListener );
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View v)
    {
        if ( v.getId() == R.id.form_back_layout )
        {
            onBackPressed();
        }
        else if ( v.getId() == R.id.repair_type_text )
        {
            showTypePicker();
        }
        else if ( v.getId() == R.id.complete_button )
        {
            // Requires non-empty text that is not exactly one space; for example " " is rejected
            // but "  " (two spaces) is sent. Rejected input does nothing and shows no message.
            if ( !( content.equals( " " ) ) && content.length() > 0 )
            {
                // An existing repair request is edited when the type was passed in
                if ( getIntent().hasExtra( "repairType" ) )
                {
                    submitRepair( ApiUrls.repairUpdateCode );
                }
                else
                {
                    submitRepair( ApiUrls.repairInsertCode );
                }
            }
        }
        else if ( v.getId() == R.id.contact_layout )
        {
            // Makes the edit text focusable before requesting focus so that tapping anywhere in
            // the content area opens the keyboard on it.
            contentEdit.setFocusableInTouchMode( true );
            contentEdit.requestFocus();
            InputMethodManager imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.showSoftInput( contentEdit, 0 );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_repair_write );
        AppUtils2.setupActivity( this );
        repairApi = new HomeNetPrefs( this );
        // Must run after setContentView, since initViews looks up the views in the inflated
        // layout.
        initViews();

        if ( getIntent().hasExtra( "repairType" ) )
        {
            // Edit mode: type code, label and existing description all come from the intent, and
            // the description goes into the edit text, which also fills content through the text
            // watcher.
            repairType = AppUtils2.checkNull( getIntent().getStringExtra( "repairType" ) );
            repairTypeName = AppUtils2.checkNull( getIntent().getStringExtra( "repairTypeName" ) );
            repairName = AppUtils2.checkNull( getIntent().getStringExtra( "repairName" ) );
            repairTypeText.setText( repairTypeName );
            contentEdit.setText( repairName );
        }
        else
        {
            // New request: the default code 10 pairs with the electric label shown next.
            repairType = code10;
            repairTypeText.setText( getString( R.string.repair_type_electric ) );
        }

        // Read separately from "repairType", so an update sent without this extra carries an empty
        // repairDtlSeq.
        if ( getIntent().hasExtra( "repairInfoSeq" ) )
        {
            repairDtlSeq = getIntent().getStringExtra( "repairInfoSeq" );
        }

    }

    /**
     * Builds a bottom sheet on each call, adding one button per items entry to the type_layout
     * container. A tap sets repairType and the label and then closes the sheet.
     */
    void showTypePicker()
    {
        final Dialog dialog = new BottomSheetDialog( this, R.style.DialogBottomSheetTheme );
        LayoutInflater inflater = ( LayoutInflater ) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View v = inflater.inflate( R.layout.dialog_select_type, null );

        ViewGroup itemLayout = ( LinearLayout ) v.findViewById( R.id.type_layout );
        View cancelBtn = ( Button ) v.findViewById( R.id.cancel_button );

        dialog.setContentView( v );
        dialog.show();

        // Each button is 56dp tall with a 16dp bottom margin, styled with the app font and the
        // primary tint.
        for ( int i = 0; i < items.length; i++ )
        {
            Button button = new Button( this );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, AppUtils2.dpToPx( this, 56 ) );
            params.bottomMargin = AppUtils2.dpToPx( this, 16 );
            button.setLayoutParams( params );
            button.setText( items[i] );
            button.setTextColor( ContextCompat.getColor( this, R.color.text_dark ) );
            button.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );
            button.setTypeface( AppUtils2.getFont( this ) );
            button.setIncludeFontPadding( false );
            button.setBackgroundResource( R.drawable.item_back_selector );
            AppUtils2.setBackgroundTint( button, ContextCompat.getColorStateList( this, R.color.colorPrimary ) );
            itemLayout.addView( button );

            button.setOnClickListener( new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Matching is by the button's text against string resources, not by index, so
                    // items and those resources must hold identical strings.
                    if ( button.getText().toString().equals( getString( R.string.repair_type_electric ) ) )
                    {
                        repairType = code10;
                        repairTypeText.setText( getString( R.string.repair_type_electric ) );
                    }
                    else if ( button.getText().toString().equals( getString( R.string.repair_type_building ) ) )
                    {
                        repairType = code20;
                        repairTypeText.setText( getString( R.string.repair_type_building ) );
                    }
                    else if ( button.getText().toString().equals( getString( R.string.repair_type_facility ) ) )
                    {
                        repairType = code30;
                        repairTypeText.setText( getString( R.string.repair_type_facility ) );
                    }
                    else if ( button.getText().toString().equals( getString( R.string.repair_type_home_network ) ) )
                    {
                        repairType = code40;
                        repairTypeText.setText( getString( R.string.repair_type_home_network ) );
                    }
                    else if ( button.getText().toString().equals( getString( R.string.repair_type_etc ) ) )
                    {
                        repairType = code90;
                        repairTypeText.setText( getString( R.string.repair_type_etc ) );
                    }

                    // Dismisses even when no label matched, leaving the previous selection in
                    // place.
                    dialog.dismiss();
                }
            } );
        }

        // Cancel closes the sheet without changing the current type.
        cancelBtn.setOnClickListener( new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        } );
    }

    /**
     * Binds the layout's views, routes their clicks to onClick and starts tracking the text.
     */
    void initViews()
    {
        backButton = ( ImageView ) findViewById( R.id.form_back_layout );
        scrollView = ( CustomScrollView ) findViewById( R.id.scroll );
        repairTypeText = ( TextView ) findViewById( R.id.repair_type_text );
        repairCount = ( TextView ) findViewById( R.id.repair_count );
        contentEdit = ( EditText ) findViewById( R.id.repair_edit );
        contentLayout = ( LinearLayout ) findViewById( R.id.contact_layout );
        completeButton = ( Button ) findViewById( R.id.complete_button );

        scrollView.setEditText( contentEdit );
        backButton.setOnClickListener( this );
        repairTypeText.setOnClickListener( this );
        completeButton.setOnClickListener( this );
        contentLayout.setOnClickListener( this );

        contentEdit.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // content mirrors the edit text on every change and is the value onClick checks
                // and submitRepair sends; the counter shows prefix, length, suffix, e.g. 12
                // characters gives prefix + "12" + suffix.
                content = s.toString();
                repairCount.setText( getString( R.string.count_prefix ) + s.length() + getString( R.string.count_suffix ) );

            }
        } );
    }

    /**
     * Insert sends content and repairType; update sends content, repairDtlSeq and repairType in
     * that order. The reply comes back to onResponse under the same type name, and any other type
     * value sends nothing.
     */
    void submitRepair(String type)
    {
        if ( type.equals( ApiUrls.repairInsertCode ) )
        {
            new ApiUrls.NetworkCall( this, this, TAG, type ).execute( content, repairType );
        }
        else if ( type.equals( ApiUrls.repairUpdateCode ) )
        {
            new ApiUrls.NetworkCall( this, this, TAG, type ).execute( content, repairDtlSeq, repairType );
        }
    }
}
