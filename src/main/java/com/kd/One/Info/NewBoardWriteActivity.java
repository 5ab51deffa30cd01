/*
 * Form screen for writing or editing either a comment or a board post, with the mode chosen by
 * intent extras. A comment extra selects comment mode, where a commentSeq extra means edit;
 * otherwise a community extra selects post mode, where a boardSeq extra means edit. initViews sets
 * the title, the length limit and any prefill. Text watchers then mirror the inputs into fields
 * that submit reads. requestSave sends insert or update, and onResponse shows a dialog whose
 * listener closes the screen, with RESULT_OK only on success.
 */
package com.kd.One.Info;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.MessageDialog;

public class NewBoardWriteActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private String TAG = "NewBoardWriteActivity";

    /**
     * These mirror the two inputs through the watchers and are prefilled from the extras in edit
     * mode. Submit and requestSave read these fields, not the EditTexts.
     */
    private String contentText = "", subjectText = "";

    private ImageView closeButton;
    private MessageDialog dialog;
    private TextView titleView, titleCountView, contentCountView;
    private LinearLayout subjectLayout, contentLayout;
    private EditText subjectInput, contentInput;
    private Button submitButton;

    private HomeNetPrefs prefs;

    /**
     * An empty sequence means insert and a non-empty one means update: commentSeq decides this in
     * comment mode, and boardSeq decides it in post mode.
     */
    private String boardSeq = "", commentSeq = "";
    /**
     * These extra names must match the literals that NewBoardDetailActivity puts into its intents.
     */
    private String commentKey = "comment", communityKey = "community", commentContentsKey = "commentContents",
            boardSubjectKey = "boardSubject", boardSubjectMatterKey = "boardSubjectMatter",
            boardSeqKey = "boardSeq", commentSeqKey = "commentSeq";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_new_board_write);

        AppUtils2.setupActivity(this);

        prefs = new HomeNetPrefs(this);
        initViews();
    }

    /**
     * 로그아웃 실행
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;

            MainApplication.logout(NewBoardWriteActivity.this);
        }
    };

    /**
     * 게시글 작성 완료 후 이전 페이지로 이동
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returns RESULT_OK, which makes the detail screen reload the post or the comment
            // list.
            dialog.dismiss();
            dialog = null;

            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * 입력 정보 삭제 후 이전 페이지로 이동
     */
    private View.OnClickListener finishAndClearListener = new View.OnClickListener() {
        // Closes without calling setResult, so the caller gets RESULT_CANCELED and reloads
        // nothing.
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;

            getIntent().getExtras().clear();
            NewBoardWriteActivity.this.finish();
        }
    };

    /**
     * 팝업창 닫기
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;
        }
    };

    /**
     * 수신된 JSON 객체 해석
     *
     * @param what
     * @param result
     */
    @Override
    public void onResponse(String what, String result) {
        if (result != null) {
            try {
                // A malformed response falls into the catch below, which shows the same message
                // as a missing response.
                JSONObject resultObj = new JSONObject(result);

                // An unknown success code leaves resultString empty, so the dialog opens with no
                // message.
                if (AppUtils2.getJsonString(resultObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {

                    String resultString = "";

                    if (what.equals(ApiUrls.boardCommentInsertCode) || what.equals(ApiUrls.boardInsertCode)) {
                        resultString = getString(StringRes.alert_S0014);
                    } else if (what.equals(ApiUrls.boardCommentUpdateCode) || what.equals(ApiUrls.boardUpdateCode)) {
                        resultString = getString(StringRes.alert_S0017);
                    }

                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), resultString, finishListener);
                        dialog.show();
                    }
                } else if (AppUtils2.getJsonString(resultObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.alert_N0027), AppUtils2.getJsonString(resultObj, ApiUrls.errorNameKey), logoutListener);
                        dialog.show();
                    }
                } else {
                    // Other errors show the server's message and close the screen without a
                    // result, so what was typed is lost.
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), AppUtils2.getJsonString(resultObj, ApiUrls.errorNameKey), finishAndClearListener);
                        dialog.show();
                    }
                }
            } catch (JSONException e) {
                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), getString(StringRes.alert_S0006), finishAndClearListener);
                    dialog.show();
                }
            }
        } else {
            if (dialog == null) {
                dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), getString(StringRes.alert_S0006), finishAndClearListener);
                dialog.show();
            }
        }
    }

    /**
     * Back never closes the screen by itself: it asks to discard the input, "yes" closes without a
     * result and "no" keeps editing. While any dialog is showing, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (dialog == null) {
            dialog = new MessageDialog(this, LayoutRes.message2_dialog, getString(StringRes.app_name),
                    getString(StringRes.alert_N0020), getString(StringRes.no), getString(StringRes.yes), dismissListener, finishAndClearListener);
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.closeButton) {
            onBackPressed();
        } else if (id == ResourceIds.contentLayout) {
            // Tapping anywhere in the content area moves focus to the content input and opens the
            // soft keyboard.
            contentInput.setFocusableInTouchMode(true);
            contentInput.requestFocus();

            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(contentInput, 0);
        } else if (id == ResourceIds.submitButton) {
            // Comment mode is checked first, so it wins if both extras are present.
            if (getIntent().hasExtra(commentKey)) {
                // Empty text or exactly one space is silently ignored with no message. Other
                // whitespace, such as two spaces, is still sent.
                if (!contentText.equals(" ") && contentText.length() > 0) {
                    if (commentSeq.length() > 0) {
                        requestSave(ApiUrls.boardCommentUpdateCode);
                    } else {
                        requestSave(ApiUrls.boardCommentInsertCode);
                    }
                }
            } else if (getIntent().hasExtra(communityKey)) {
                // Post mode checks only the subject, so a post with empty contents can be saved.
                if (!subjectText.equals(" ") && subjectText.length() > 0) {
                    if (boardSeq.length() > 0) {
                        requestSave(ApiUrls.boardUpdateCode);
                    } else {
                        requestSave(ApiUrls.boardInsertCode);
                    }
                }
            }
        }
    }

    /**
     * UI 연결 및 초기화
     */
    void initViews() {
        closeButton = findViewById(ResourceIds.closeButton);
        titleView = findViewById(ResourceIds.titleView);
        titleCountView = findViewById(ResourceIds.titleCountView);
        contentCountView = findViewById(ResourceIds.contentCountView);
        subjectLayout = findViewById(ResourceIds.subjectLayout);
        subjectInput = findViewById(ResourceIds.subjectInput);
        contentLayout = findViewById(ResourceIds.contentLayout);
        contentInput = findViewById(ResourceIds.contentInput);
        submitButton = findViewById(ResourceIds.submitButton);

        closeButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Comment mode caps the contents at 300 characters through a LengthFilter and hides the
        // subject row.
        if (getIntent().hasExtra(commentKey)) { //댓글
            boardSeq = getIntent().getStringExtra(boardSeqKey);
            final int contentLimit = 300;
            contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(contentLimit)});
            // The counter starts at 0 for a new comment and at the prefilled length when editing.
            int contentTextCount = 0;

            if (getIntent().hasExtra(commentSeqKey)) {
                titleView.setText(getString(StringRes.board_edit_title));
                commentSeq = getIntent().getStringExtra(commentSeqKey);

                contentText = AppUtils2.normalizeText(getIntent().getStringExtra(commentContentsKey));
                // The watchers are added only after this, so this setText does not update
                // contentText or the counter; both are set here by hand.
                contentInput.setText(contentText);
                contentTextCount = contentText.length();
            } else {
                titleView.setText(getString(StringRes.board_write_title));
            }

            contentCountView.setText(getString(StringRes.board_content_count_partA) + contentTextCount + getString(StringRes.board_content_count_partB));

            subjectLayout.setVisibility(View.GONE);
        } else if (getIntent().hasExtra(communityKey)) { //게시판
            // Post edit mode applies only when a boardSeq extra is present. Otherwise boardSeq
            // stays "" and submit inserts.
            if (getIntent().hasExtra(boardSeqKey)) { //수정
                titleView.setText(getString(StringRes.community_post_edit_title));
                boardSeq = getIntent().getStringExtra(boardSeqKey);

                subjectText = AppUtils2.normalizeText(getIntent().getStringExtra(boardSubjectKey));
                contentText = AppUtils2.normalizeText(getIntent().getStringExtra(boardSubjectMatterKey));

                subjectInput.setText(subjectText);
                contentInput.setText(contentText);

                titleCountView.setText(getString(StringRes.community_post_edit_title_count_partA) + subjectText.length() + getString(StringRes.community_post_edit_title_count_partB));
                // Prefilled counters are set by hand, since the watchers are not attached yet.
                contentCountView.setText(getString(StringRes.board_content_count_partA) + contentText.length() + getString(StringRes.community_post_edit_content_count_partB));
            } else { //작성
                titleView.setText(getString(StringRes.community_post_write_title));
            }

            subjectLayout.setVisibility(View.VISIBLE);
        }

        // Registered after the prefill, so from here on every keystroke updates subjectText and
        // the title counter.
        subjectInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                subjectText = charSequence.toString();

                titleCountView.setText(getString(StringRes.community_post_edit_title_count_partA) + charSequence.length() + getString(StringRes.community_post_edit_title_count_partB));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter suffix differs by mode, and with neither extra only contentText is
                // updated.
                contentText = charSequence.toString();

                if (getIntent().hasExtra(commentKey)) {
                    contentCountView.setText(getString(StringRes.board_content_count_partA) + charSequence.length() + getString(StringRes.board_content_count_partB));
                } else if (getIntent().hasExtra(communityKey)) {
                    contentCountView.setText(getString(StringRes.board_content_count_partA) + charSequence.length() + getString(StringRes.community_post_edit_content_count_partB));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 서버에 데이터 저장 요청 (댓글, 커뮤니티)
     *
     * @param code
     */
    void requestSave(String code) {
        // The argument order depends on the code, for example a comment update sends comment,
        // contents, board. Any other code sends nothing.
        if (code.equals(ApiUrls.boardCommentInsertCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, code).execute(new String[]{boardSeq, contentText});
        } else if (code.equals(ApiUrls.boardCommentUpdateCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, code).execute(new String[]{commentSeq, contentText, boardSeq});
        } else if (code.equals(ApiUrls.boardInsertCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, code).execute(new String[]{subjectText, contentText});
        } else if (code.equals(ApiUrls.boardUpdateCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, code).execute(new String[]{boardSeq, subjectText, contentText});
        }
    }
}
