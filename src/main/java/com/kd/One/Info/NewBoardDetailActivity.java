/*
 * Shows one board post and its comments, and lets the signed-in user edit or delete their own post
 * and comments. onCreate loads the post detail, and loads the first comment page only when the
 * stored complexFlag is "1". Every request goes out through requestData, and its reply comes back
 * to onResponse keyed by the same request code. Deletion takes two steps: a confirmation dialog's
 * listener sends the remove request, then onResponse drops the comment row or closes the screen.
 * Edits happen in NewBoardWriteActivity, and a RESULT_OK from it makes onActivityResult reload the
 * post or the comment list.
 */
package com.kd.One.Info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.AppConfig;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.resources.StyleRes;

import dialog.MessageDialog;

/**
 * Serves as the click listener for the header buttons and as the ResponseListener for every
 * NetworkCall it starts, so all replies arrive in onResponse.
 */
public class NewBoardDetailActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private String TAG = "NewBoardDetailActivity";

    /**
     * Doubles as a guard, because a new dialog is built only while this is null. Each listener
     * below nulls it again on dismiss, so a listener that skipped that step would block every
     * later dialog on this screen.
     */
    private MessageDialog dialog;
    private ImageView backButton, moreButton;
    private TextView titleView, writerView, contentsView, writerInfoView;
    private LinearLayout writeButtonLayout, commentContainer;
    private Button refreshButton;
    private HomeNetPrefs prefs;

    /**
     * Set by a comment row's delete button. requestData sends this sequence, and a successful
     * removal reply removes this view. Only one pending deletion is tracked, so a later tap
     * overwrites it.
     */
    private String selectedCommentSeq = "";
    private View selectedCommentView;
    /**
     * One-based comment page. Refresh increments it before requesting, and an empty or unparsable
     * comment reply decrements it, so an empty first page leaves it at 0.
     */
    private int page = 1;
    /**
     * Set after a successful post edit. The back button and backListener then return RESULT_OK so
     * the caller knows the post changed.
     */
    private boolean modified = false;

    /**
     * The title and contents come from the detail reply and are handed to the edit screen. The key
     * strings are intent extra names and must match the literals NewBoardWriteActivity reads.
     */
    private String boardTitle = "", boardContents = "", boardSeq = "",
            boardSeqKey = "boardSeq", commentSeqKey = "commentSeq", commentContentsKey = "commentContents", commentKey = "comment";

    /**
     * Read once in onCreate. The value "1" turns on comment loading at start and shows the admin
     * layouts.
     */
    private String complexFlag = "";
    private LinearLayout adminLayoutA, adminLayoutB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_new_board_detail);

        AppUtils2.setupActivity(this);

        // prefs and complexFlag must be ready before initViews, because initViews uses complexFlag
        // to choose layout visibility.
        prefs = new HomeNetPrefs(this);
        complexFlag = prefs.getString("complexFlag");
        initViews();
        // initViews sets boardSeq, which both requests send, so they must come after it.
        requestData(ApiUrls.boardListDetailCode);
        if(!TextUtils.isEmpty(complexFlag) && complexFlag.equals("1"))
            requestData(ApiUrls.boardCommentListCode);
    }

    /**
     * 댓글 뷰 생성
     */
    void addCommentView(String commentSeq, String boardSeq, String contents, String writerId, String regDate, String editId, String editDate, String writerName) {
        // Each call appends one row to commentContainer. Later pages therefore stack below earlier
        // ones until the container is cleared.
        View commentView = getLayoutInflater().inflate(LayoutRes.view_board_comment, null);

        TextView writerNameView = commentView.findViewById(ResourceIds.writerNameView);
        TextView regDateView = commentView.findViewById(ResourceIds.regDate);
        TextView commentContentsView = commentView.findViewById(ResourceIds.commentContents);
        TextView editButton = commentView.findViewById(ResourceIds.editButton);
        TextView deleteButton = commentView.findViewById(ResourceIds.deleteButton);

        writerNameView.setText(writerName);
        regDateView.setText(AppUtils2.formatDate(regDate, "yyyy-MM-dd HH:mm:ss"));
        commentContentsView.setText(contents);

        // Edit and delete appear only on rows whose Reg_Id equals the stored userId. INVISIBLE
        // keeps their space, so rows stay aligned either way.
        if (TextUtils.equals(writerId, prefs.getDecrypted("userId"))) {
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment extra puts the write screen in comment mode, and commentSeq makes it
                // an update rather than an insert. The existing text is passed along to prefill
                // the input.
                Intent intent = new Intent(NewBoardDetailActivity.this, NewBoardWriteActivity.class);
                intent.putExtra(boardSeqKey, getIntent().getStringExtra(boardSeqKey));
                intent.putExtra(commentSeqKey, commentSeq);
                intent.putExtra(commentContentsKey, contents);
                intent.putExtra(commentKey, true);
                // A RESULT_OK from this request code clears the list and reloads it from page 1 in
                // onActivityResult.
                startActivityForResult(intent, AppUtils2.requestCodeComment);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are recorded before the dialog check. requestData and the removal
                // reply read them later, after the user confirms.
                selectedCommentSeq = commentSeq;
                selectedCommentView = commentView;

                // No confirmation opens while another dialog is showing.
                if (dialog == null) {
                    // The two listeners follow the order of the no and yes labels. Yes runs
                    // deleteCommentListener, which sends the remove request.
                    dialog = new MessageDialog(NewBoardDetailActivity.this, LayoutRes.message2_dialog, getString(StringRes.app_name),
                            getString(StringRes.alert_N0025), getString(StringRes.no), getString(StringRes.yes),
                            dismissListener, deleteCommentListener);
                    dialog.show();
                }
            }
        });

        commentContainer.addView(commentView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful post edit reloads only the detail. Comments are left as they are.
        if (requestCode == AppUtils2.requestCodeBoardEdit) {
            if (resultCode == RESULT_OK) {
                modified = true;
                requestData(ApiUrls.boardListDetailCode);
            }
        } else if (requestCode == AppUtils2.requestCodeComment) {
            if (resultCode == RESULT_OK) {
                // A comment insert or update resets paging: back to page 1, container emptied
                // before the request, so the reply rebuilds the list from scratch.
                page = 1;
                commentContainer.removeAllViews();
                requestData(ApiUrls.boardCommentListCode);
            }
        }

    }

    /**
     * 수신된 JSON 객체 해석 및 적용
     *
     * @param what
     * @param result
     */
    @Override
    public void onResponse(String what, String result) {
        if (result != null) {
            try {
                // Logs the whole raw reply for every request code.
                Logger.logError(TAG + " mResult :\n" + result);
                JSONObject resultObj = new JSONObject(result);
                if (AppUtils2.getJsonString(resultObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {

                    // Defaults to an empty array, so a reply without "Resources" counts as an
                    // empty list.
                    JSONArray jsonArray = new JSONArray();

                    if (resultObj.has("Resources")) {
                        jsonArray = resultObj.getJSONArray("Resources");
                    }


                    if (what.equals(ApiUrls.boardListDetailCode)) {
                        // The detail needs at least one element. An empty array makes
                        // getJSONObject(0) throw a JSONException, and the catch below then shows
                        // alert_S0015.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        boardTitle = AppUtils2.normalizeText(AppUtils2.getJsonString(jsonObject, "Notice_Board_Title"));
                        boardContents = AppUtils2.normalizeText(AppUtils2.getJsonString(jsonObject, "Notice_Board_Contents"));

                        titleView.setText(boardTitle);
                        writerView.setText(AppUtils2.getJsonString(jsonObject, "Reg_Nm"));
                        contentsView.setText(boardContents);

                        final String userId = prefs.getDecrypted("userId");
                        final String userNm = AppConfig.userNm;
                        // Shows the signed-in user's ID with their name passed through maskText,
                        // not the post writer's details.
                        writerInfoView.setText(userId + "(" + AppUtils2.maskText(2, userNm) + ")");
                        // The more button, which opens post edit and delete, appears only when the
                        // post's Reg_Id equals the current userId.
                        if (!TextUtils.equals(AppUtils2.getJsonString(jsonObject, "Reg_Id"), userId)) {
                            moreButton.setVisibility(View.INVISIBLE);
                        } else {
                            moreButton.setVisibility(View.VISIBLE);
                        }
                    } else if (what.equals(ApiUrls.boardCommentListCode)) {
                        // An empty page after the first shows alert_S0015. An empty first page
                        // just leaves the list blank. Either way the next refresh asks for the
                        // empty page again.
                        if (jsonArray.length() == 0 && page > 1) {
                            if (dialog == null) {
                                dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), getResources().getString(StringRes.alert_S0015), dismissListener);
                                dialog.show();
                            }
                        }
                        // Rolls back the increment from refresh. For example, page 2 returns
                        // empty, so page goes back to 1 and the next refresh asks for 2 again.
                        if (jsonArray.length() == 0) {
                            page--;
                        }

                        // Each element becomes one appended row. The values pass straight through
                        // to addCommentView, and only the contents are normalized.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String commentSeq = AppUtils2.getJsonString(jsonObject, "Comment_Seq");
                            String boardSeq = AppUtils2.getJsonString(jsonObject, "Notice_Board_Seq");
                            String contents = AppUtils2.normalizeText(AppUtils2.getJsonString(jsonObject, "Comment_Contents"));
                            String writerId = AppUtils2.getJsonString(jsonObject, "Reg_Id");
                            String regDate = AppUtils2.getJsonString(jsonObject, "Reg_Date");
                            String editId = AppUtils2.getJsonString(jsonObject, "Edit_Id");
                            String editDate = AppUtils2.getJsonString(jsonObject, "Edit_Date");
                            String writerName = AppUtils2.getJsonString(jsonObject, "Reg_Nm");

                            addCommentView(commentSeq, boardSeq, contents, writerId, regDate, editId, editDate, writerName);
                        }
                    } else if (what.equals(ApiUrls.boardCommentRemoveCode) || what.equals(ApiUrls.boardRemoveCode)) {
                        if (what.equals(ApiUrls.boardCommentRemoveCode)) {
                            // Removes only the row remembered by the last delete tap. The list is
                            // not reloaded.
                            commentContainer.removeView(selectedCommentView);

                            if (dialog == null) {
                                dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), getString(StringRes.alert_S0018), dismissListener);
                                dialog.show();
                            }
                        } else if (what.equals(ApiUrls.boardRemoveCode)) {
                            if (dialog == null) {
                                // After deleting the post, confirming runs finishListener, which
                                // returns RESULT_OK and closes this screen.
                                dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), getString(StringRes.alert_S0018), finishListener);
                                dialog.show();
                            }
                        }
                    }
                } else if (AppUtils2.getJsonString(resultObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.alert_N0027), AppUtils2.getJsonString(resultObj, ApiUrls.errorNameKey), logoutListener);
                        dialog.show();
                    }
                } else {
                    // Any other error code shows the server's message, and confirming leaves the
                    // screen through backListener.
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), AppUtils2.getJsonString(resultObj, ApiUrls.errorNameKey), backListener);
                        dialog.show();
                    }
                }
            } catch (JSONException e) {
                // A parse failure on a comment page undoes that page's increment, just as an empty
                // page does.
                if (what.equals(ApiUrls.boardCommentListCode)) {
                    page--;
                }
                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), getResources().getString(StringRes.alert_S0015), dismissListener);
                    dialog.show();
                }
            }
        } else {
            // A null reply, such as a failed request, shows alert_S0006 and then leaves the
            // screen.
            if (dialog == null) {
                dialog = new MessageDialog(this, LayoutRes.message1_dialog, getString(StringRes.app_name), getString(StringRes.alert_S0006), backListener);
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.backButton) {
            // RESULT_OK is set before leaving only when the post was edited here.
            if (modified) {
                setResult(RESULT_OK);
            }

            onBackPressed();
        } else if (id == ResourceIds.moreButton) {
            // Passes the last loaded title and contents, which are empty until the detail reply
            // arrives.
            showShareDialog(boardTitle, boardContents);
        } else if (id == ResourceIds.writeButtonLayout) {
            // Sends the comment extra without commentSeq, so the write screen inserts a new
            // comment.
            Intent intent = new Intent(this, NewBoardWriteActivity.class);
            intent.putExtra(boardSeqKey, getIntent().getStringExtra(boardSeqKey));
            intent.putExtra(commentKey, true);
            startActivityForResult(intent, AppUtils2.requestCodeComment);
        } else if (id == ResourceIds.refreshButton) {
            // Fetches the next page and appends it. An empty reply rolls page back in onResponse.
            page++;
            requestData(ApiUrls.boardCommentListCode);
        }
    }

    /**
     * 게시글 수정/삭제 창 출력
     *
     * @param title
     * @param contents
     */
    void showShareDialog(String title, String contents) {
        // A bottom sheet with edit, delete and cancel. It is shown only from the more button,
        // which is visible only to the post's writer.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, StyleRes.Theme_Design_BottomSheetDialog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bottomSheetView = inflater.inflate(LayoutRes.bottom_sheet_layout, null);

        Button communityButton = bottomSheetView.findViewById(ResourceIds.communityButton);
        Button deleteButton = bottomSheetView.findViewById(ResourceIds.deleteButton);
        Button cancelButton = bottomSheetView.findViewById(ResourceIds.cancelButton);

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();

        communityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The community and boardSeq extras open the write screen in post-edit mode,
                // prefilled with this title and contents. Success comes back as
                // requestCodeBoardEdit.
                Intent intent = new Intent(NewBoardDetailActivity.this, NewBoardWriteActivity.class);
                intent.putExtra("community", true);
                intent.putExtra("boardSubject", title);
                intent.putExtra("boardSubjectMatter", contents);
                intent.putExtra(boardSeqKey, getIntent().getStringExtra(boardSeqKey));

                startActivityForResult(intent, AppUtils2.requestCodeBoardEdit);

                bottomSheetDialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet first, so only the confirmation dialog stays on screen. Yes
                // runs deleteBoardListener.
                bottomSheetDialog.dismiss();

                if (dialog == null) {
                    dialog = new MessageDialog(NewBoardDetailActivity.this, LayoutRes.message2_dialog, getString(StringRes.app_name),
                            getString(StringRes.alert_N0024), getString(StringRes.no), getString(StringRes.yes),
                            dismissListener, deleteBoardListener);
                    dialog.show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * UI 연결 및 초기화
     */
    void initViews() {
        backButton = findViewById(ResourceIds.backButton);
        moreButton = findViewById(ResourceIds.moreButton);
        titleView = findViewById(ResourceIds.titleView);
        writerView = findViewById(ResourceIds.writerView);
        contentsView = findViewById(ResourceIds.contentsView);
        writerInfoView = findViewById(ResourceIds.writerInfoView);
        writeButtonLayout = findViewById(ResourceIds.writeButtonLayout);
        commentContainer = findViewById(ResourceIds.commentContainer);
        refreshButton = findViewById(ResourceIds.refreshButton);
        adminLayoutB = findViewById(ResourceIds.adminLayoutB);
        adminLayoutA = findViewById(ResourceIds.adminLayoutA);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        writeButtonLayout.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // boardSeq stays "" when the extra is missing, and every request then sends an empty
        // sequence.
        if (getIntent().hasExtra(boardSeqKey)) {
            boardSeq = AppUtils2.normalizeText(getIntent().getStringExtra(boardSeqKey));
        }

        // The admin layouts show only when complexFlag is "1", the same condition that loads
        // comments in onCreate.
        if (!TextUtils.isEmpty(complexFlag) && complexFlag.equals("1")) {
            adminLayoutB.setVisibility(View.VISIBLE);
            adminLayoutA.setVisibility(View.VISIBLE);
        } else {
            adminLayoutB.setVisibility(View.GONE);
            adminLayoutA.setVisibility(View.GONE);
        }

    }

    /**
     * 서버 데이터 요청 (게시글, 댓글, 댓글 삭제, 게시글 삭제)
     *
     * @param code
     */
    void requestData(String code) {
        // Each code builds the argument array in the order NetworkCall expects for it, with page
        // sent as a decimal string. An unknown code sends nothing.
        if (code.equals(ApiUrls.boardListDetailCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, code).execute(new String[]{boardSeq});
        } else if (code.equals(ApiUrls.boardCommentListCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, code).execute(new String[]{boardSeq, page + ""});
        } else if (code.equals(ApiUrls.boardCommentRemoveCode)) {
            // Uses the comment recorded by the last delete tap, along with the board sequence.
            new ApiUrls.NetworkCall(this, this, TAG, code).execute(new String[]{selectedCommentSeq, boardSeq});
        } else if (code.equals(ApiUrls.boardRemoveCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, code).execute(new String[]{boardSeq});
        }
    }

    /**
     * 로그아웃 실행
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Like every dialog listener here, it dismisses and nulls dialog first so that later
            // dialogs can open.
            dialog.dismiss();
            dialog = null;

            MainApplication.logout(NewBoardDetailActivity.this);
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
     * 게시글 삭제 요청
     */
    private View.OnClickListener deleteBoardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;

            // Only "yes" on the post-delete confirmation reaches here. Success is handled in
            // onResponse under boardRemoveCode.
            requestData(ApiUrls.boardRemoveCode);
        }
    };

    /**
     * 댓글 삭제 요청
     */
    private View.OnClickListener deleteCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;

            requestData(ApiUrls.boardCommentRemoveCode);
        }
    };

    /**
     * 게시글 삭제 후 이전 창으로 이동
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;

            // Tells the caller the post is gone before this screen closes.
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * 뒤로 가기
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;

            // Reports an earlier post edit even when leaving because of an error.
            if (modified) {
                setResult(RESULT_OK);
            }

            NewBoardDetailActivity.this.onBackPressed();
        }
    };
}
