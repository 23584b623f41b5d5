// Stand-in for RongCloud IMKit's RongExtension (not served): the chat input extension. Its bar holds the
// voice/text switch, the text input, the emoticon and plugin toggles and the send button; below it sit the
// emoticon and plugin boards. The app reaches its private fields and board methods by reflection.
package io.rong.imkit;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RongExtension extends LinearLayout {
    /**
     * Only this fixed set of eight emoji appears here, whereas IMKit's emoticon board offers its
     * full emoji set.
     */
    private static final String[] EMOTICONS = {"😀", "😂", "😍", "😉", "😢", "👍", "🙏", "🌹"};
    private final ViewGroup mExtensionBar;
    private final ViewGroup mContainerLayout;
    private final EditText mEditText;
    private final TextView mVoiceInputToggle;
    private final TextView mSwitchToggle;
    private final ViewGroup mBoardContainer;
    private final ViewGroup mEmoticonBoard;
    private final ViewGroup mPluginBoard;
    private IExtensionClickListener mExtensionClickListener;
    private boolean mKeyBoardActive;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mExtensionBar = bar;
        mSwitchToggle = toggle("语音");
        mContainerLayout = new FrameLayout(context);
        mEditText = new EditText(context);
        // The hold-to-talk area is only shown and hidden here, with no touch listener behind it.
        // IMKit records and sends a voice message from it.
        mVoiceInputToggle = new TextView(context);
        mVoiceInputToggle.setText("按住 说话");
        mVoiceInputToggle.setGravity(Gravity.CENTER);
        mVoiceInputToggle.setVisibility(GONE);
        mContainerLayout.addView(mEditText);
        mContainerLayout.addView(mVoiceInputToggle, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bar.addView(mSwitchToggle);
        bar.addView(mContainerLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView emoticonToggle = toggle("表情");
        TextView pluginToggle = toggle("+");
        TextView sendToggle = toggle("发送");
        bar.addView(emoticonToggle);
        bar.addView(pluginToggle);
        bar.addView(sendToggle);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int id = getResources().getIdentifier("rc_extension_board_height", "dimen", context.getPackageName());
        int boardHeight = id != 0 ? getResources().getDimensionPixelSize(id) : (int) (220 * getResources().getDisplayMetrics().density);
        mBoardContainer = new FrameLayout(context);
        mBoardContainer.setVisibility(GONE);
        mEmoticonBoard = new LinearLayout(context);
        for (String emoticon : EMOTICONS) {
            TextView e = toggle(emoticon);
            e.setOnClickListener(v -> {
                Editable text = mEditText.getText();
                text.insert(Math.max(mEditText.getSelectionStart(), 0), emoticon);
            });
            mEmoticonBoard.addView(e);
        }
        // The plugin board stays empty here. IMKit fills it with the plugins of its extension
        // modules, such as the image picker.
        mPluginBoard = new LinearLayout(context);
        mBoardContainer.addView(mEmoticonBoard);
        mBoardContainer.addView(mPluginBoard);
        addView(mBoardContainer, new LayoutParams(LayoutParams.MATCH_PARENT, boardHeight));
        hideEmoticonBoard();
        hidePluginBoard();

        mEditText.setOnClickListener(v -> {
            hideEmoticonBoard();
            hidePluginBoard();
            showInputKeyBoard();
            if (mExtensionClickListener != null) mExtensionClickListener.onEditTextClick(mEditText);
        });
        mSwitchToggle.setOnClickListener(v -> {
            hideEmoticonBoard();
            hidePluginBoard();
            if (mEditText.getVisibility() == VISIBLE) {
                hideInputKeyBoard();
                mEditText.setVisibility(GONE);
                mVoiceInputToggle.setVisibility(VISIBLE);
                mSwitchToggle.setText("键盘");
            } else {
                showInputKeyBoard();
            }
            if (mExtensionClickListener != null) mExtensionClickListener.onSwitchToggleClick(v, mContainerLayout);
        });
        emoticonToggle.setOnClickListener(v -> {
            toggleBoard(mEmoticonBoard, mPluginBoard);
            if (mExtensionClickListener != null) mExtensionClickListener.onEmoticonToggleClick(v, mBoardContainer);
        });
        pluginToggle.setOnClickListener(v -> {
            toggleBoard(mPluginBoard, mEmoticonBoard);
            if (mExtensionClickListener != null) mExtensionClickListener.onPluginToggleClick(v, mBoardContainer);
        });
        sendToggle.setOnClickListener(v -> {
            String text = mEditText.getText().toString();
            if (text.trim().isEmpty()) return;
            if (mExtensionClickListener != null) mExtensionClickListener.onSendToggleClick(v, text);
            mEditText.setText("");
        });
    }

    public void setExtensionClickListener(IExtensionClickListener listener) {
        mExtensionClickListener = listener;
    }

    public EditText getInputEditText() {
        return mEditText;
    }

    public boolean isExtensionExpanded() {
        return mBoardContainer.getVisibility() == VISIBLE;
    }

    public void collapseExtension() {
        hideInputKeyBoard();
        hideEmoticonBoard();
        hidePluginBoard();
        if (mExtensionClickListener != null) mExtensionClickListener.onExtensionCollapsed();
    }

    private TextView toggle(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        int p = (int) (8 * getResources().getDisplayMetrics().density);
        t.setPadding(p, p, p, p);
        return t;
    }

    private void toggleBoard(View board, View other) {
        if (board.getVisibility() == VISIBLE) {
            board.setVisibility(GONE);
            mBoardContainer.setVisibility(GONE);
            showInputKeyBoard();
        } else {
            hideInputKeyBoard();
            other.setVisibility(GONE);
            board.setVisibility(VISIBLE);
            mBoardContainer.setVisibility(VISIBLE);
        }
    }

    private boolean isKeyBoardActive() {
        return mKeyBoardActive;
    }

    private void showInputKeyBoard() {
        mEditText.setVisibility(VISIBLE);
        mVoiceInputToggle.setVisibility(GONE);
        mSwitchToggle.setText("语音");
        mEditText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 0);
        mKeyBoardActive = true;
    }

    private void hideInputKeyBoard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mEditText.clearFocus();
        mKeyBoardActive = false;
    }

    private void hideEmoticonBoard() {
        hideBoard(mEmoticonBoard, mPluginBoard);
    }

    private void hidePluginBoard() {
        hideBoard(mPluginBoard, mEmoticonBoard);
    }

    private void hideBoard(View board, View other) {
        board.setVisibility(GONE);
        if (other.getVisibility() != VISIBLE) mBoardContainer.setVisibility(GONE);
    }
}
