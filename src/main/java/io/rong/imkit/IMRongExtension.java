package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinonix.merchant.R;

import io.rong.eventbus.EventBus;

/**
 * The chat input extension with a quick-phrase button (rc_custom_phrase) in its bar. The phrase panel
 * that the button opens counts as an expanded board, so back and collapse close it as well.
 */
public class IMRongExtension extends RongExtension {
    private boolean phrasePanelExpanded;

    public IMRongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The input bar is the extension's first child; the phrase button goes before its send button.
        ViewGroup bar = (ViewGroup) getChildAt(0);
        ImageView phrase = new ImageView(context);
        phrase.setId(R.id.rc_custom_phrase);
        phrase.setImageResource(android.R.drawable.ic_menu_edit);
        phrase.setContentDescription("快捷回复");
        bar.addView(phrase, bar.getChildCount() - 1);
    }

    public void setPhrasePanelExpanded(boolean expanded) {
        phrasePanelExpanded = expanded;
    }

    @Override
    public boolean isExtensionExpanded() {
        // True while the flag is set even when every built-in board is closed.
        return phrasePanelExpanded || super.isExtensionExpanded();
    }

    @Override
    public void collapseExtension() {
        if (phrasePanelExpanded) {
            // Posted before the boards collapse. The flag is not cleared here: whoever hides the
            // panel must call setPhrasePanelExpanded(false), or the extension keeps reporting
            // itself expanded.
            EventBus.getDefault().post(new IMPhrasePanelCollapseEvent());
        }
        super.collapseExtension();
    }
}
