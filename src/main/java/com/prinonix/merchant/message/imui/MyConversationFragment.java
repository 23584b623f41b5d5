/*
 * Adds a phrase panel to the chat library's conversation screen, opened from a custom button in
 * the input bar. After the parent builds its view, the fragment reads the parent's private
 * extension field by reflection, creates a PhrasePanel and attaches a PhraseClickListener carrying
 * reflected keyboard and board methods of that extension. The input callbacks overridden here
 * (typing, emoticon, plugin, send, switch, collapse) keep the parent's behaviour and then hide the
 * panel, as does an IMPhrasePanelCollapseEvent on the event bus, while a RefreshPhraseListEvent
 * reloads the phrases. Bus registration lasts from onCreateView to onDestroyView.
 */
package com.prinonix.merchant.message.imui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.prinonix.merchant.R;
import com.prinonix.merchant.message.imservice.PhrasePanel;
import com.prinonix.merchant.model.RefreshPhraseListEvent;

import com.orhanobut.logger.Logger;

import io.rong.eventbus.EventBus;
import io.rong.imkit.IMPhrasePanelCollapseEvent;
import io.rong.imkit.IMRongExtension;
import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyConversationFragment extends ConversationFragment {
    /**
     * Assigned only in setupPhraseButton; the hide and reload handlers below dereference it, so
     * they rely on the reflective setup having reached that method.
     */
    PhrasePanel phraseController;

    /**
     * getSuperclass is taken from the runtime class, so the mRongExtension lookup only finds the
     * field while the runtime class's direct parent is the class that declares it.
     */
    public void overrideExtension() {
        try {
            Class superClass = this.getClass().getSuperclass();
            Field mRongExtension = superClass.getDeclaredField("mRongExtension");
            mRongExtension.setAccessible(true);

            Class<?> fieldClass = mRongExtension.getType();
            // Wiring happens only when the field's declared type is exactly RongExtension;
            // otherwise nothing is installed and phraseController stays unset. The stored value is
            // then cast to the IMRongExtension subtype.
            if (fieldClass == RongExtension.class) {
                IMRongExtension rongExtension = (IMRongExtension) mRongExtension.get(this);
                setupPhraseButton(rongExtension);
            }
        } catch (Exception e) {
            // Any reflection or wiring failure is logged and swallowed, so the conversation screen
            // still opens, just without a working phrase button.
            Logger.e(e, "overrideExtension");
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Setup runs on the view the parent has just built, and registering on the bus here pairs
        // with the unregister in onDestroyView, so events reach only a fragment with a live view.
        overrideExtension();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEditTextClick(EditText editText) {
        // The same pattern repeats in every input callback below: the parent reacts first, then
        // the phrase panel is hidden so it does not stay open beside the keyboard or another
        // board.
        super.onEditTextClick(editText);
        phraseController.setPanelVisibility(View.GONE);
    }

    @Override
    public void onEmoticonToggleClick(View v, ViewGroup extensionBoard) {
        super.onEmoticonToggleClick(v, extensionBoard);
        phraseController.setPanelVisibility(View.GONE);
    }

    @Override
    public void onPluginToggleClick(View v, ViewGroup extensionBoard) {
        super.onPluginToggleClick(v, extensionBoard);
        phraseController.setPanelVisibility(View.GONE);
    }

    @Override
    public void onSendToggleClick(View v, String text) {
        super.onSendToggleClick(v, text);
        phraseController.setPanelVisibility(View.GONE);
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup mInputLayout) {
        super.onSwitchToggleClick(v, mInputLayout);
        phraseController.setPanelVisibility(View.GONE);
    }

    @Override
    public void onExtensionCollapsed() {
        super.onExtensionCollapsed();
        phraseController.setPanelVisibility(View.GONE);
    }

    /**
     * EventBus's onEventMainThread naming delivers the event on the main thread, so code posting
     * from elsewhere can still close the panel's view.
     */
    public void onEventMainThread(IMPhrasePanelCollapseEvent e) {
        phraseController.setPanelVisibility(View.GONE);
    }

    public void onEventMainThread(RefreshPhraseListEvent e) {
        phraseController.loadPhrases();
    }

    /**
     * Each call replaces phraseController with a fresh panel. Missing fields, missing methods or a
     * null phrase view surface as exceptions to the caller, which overrideExtension logs.
     */
    public void setupPhraseButton(IMRongExtension extension) throws Exception {
        phraseController = new PhrasePanel();

        // The extension's views and board toggles are private, so they are reached by reflection
        Class superClass = extension.getClass().getSuperclass();

        Field mExtensionBar = superClass.getDeclaredField("mExtensionBar");
        Field mContainerLayout = superClass.getDeclaredField("mContainerLayout");
        mExtensionBar.setAccessible(true);
        mContainerLayout.setAccessible(true);

        final ViewGroup mContainerLayoutView = (ViewGroup) mContainerLayout.get(extension);
        final ViewGroup mExtensionBarView = (ViewGroup) mExtensionBar.get(extension);

        // rc_custom_phrase has to be present in the extension bar's layout; a null result makes
        // the setOnClickListener call below throw.
        ImageView mPhraseView = mExtensionBarView.findViewById(R.id.rc_custom_phrase);
        final Method isKeyBoardActive = superClass.getDeclaredMethod("isKeyBoardActive");
        final Method hideInputKeyBoard = superClass.getDeclaredMethod("hideInputKeyBoard");
        final Method showInputKeyBoard = superClass.getDeclaredMethod("showInputKeyBoard");
        final Method hidePluginBoard = superClass.getDeclaredMethod("hidePluginBoard");
        final Method hideEmoticonBoard = superClass.getDeclaredMethod("hideEmoticonBoard");

        // Access is granted once here, so each click can invoke the five methods without repeating
        // the lookup.
        isKeyBoardActive.setAccessible(true);
        hideInputKeyBoard.setAccessible(true);
        showInputKeyBoard.setAccessible(true);
        hidePluginBoard.setAccessible(true);
        hideEmoticonBoard.setAccessible(true);

        mPhraseView.setOnClickListener(new PhraseClickListener(
                this,
                isKeyBoardActive,
                extension,
                hideInputKeyBoard,
                mContainerLayoutView,
                showInputKeyBoard,
                hidePluginBoard,
                hideEmoticonBoard
        ));
    }

    /**
     * Three cases. Panel never shown: show attaches it to the extension, makes it visible, loads
     * phrases, marks the container selected and closes the emoticon and plugin boards. Shown and
     * visible: it is hidden and the keyboard comes back. Shown but hidden: it becomes visible, the
     * other boards close, and phrases load only if not loaded before. Called straight from the
     * click listener or, after the keyboard closes, from PhraseDelayedRunnable.
     */
    final void handlePhraseClick(IMRongExtension extension, PhrasePanel mPhrase, ViewGroup mContainerLayoutView, Method showInputKeyBoard, Method hidePluginBoard, Method hideEmoticonBoard) {
        try {
            if (mPhrase.isExpanded()) {
                if (mPhrase.getPanelVisibility() == View.VISIBLE) {
                    mPhrase.setPanelVisibility(View.GONE);
                    showInputKeyBoard.invoke(extension);
                } else {
                    mPhrase.setPanelVisibility(View.VISIBLE);
                    mContainerLayoutView.setSelected(true);
                    hideEmoticonBoard.invoke(extension);
                    hidePluginBoard.invoke(extension);

                    if (!mPhrase.isLoaded()) {
                        mPhrase.loadPhrases();
                    }
                }
            } else {
                mPhrase.show(extension);
                mPhrase.setPanelVisibility(View.VISIBLE);
                mPhrase.loadPhrases();
                mContainerLayoutView.setSelected(true);
                hideEmoticonBoard.invoke(extension);
                hidePluginBoard.invoke(extension);
            }
        } catch (Exception e) {
            // Reflective invoke failures, including exceptions thrown inside the invoked methods,
            // are logged and the click has no further effect.
            Logger.e(e, "mPhrase onClick");
            e.printStackTrace();
        }
    }
}
