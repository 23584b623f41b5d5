/*
 * Handles taps on the phrase button using the extension, container view and reflected methods
 * gathered in setupPhraseButton. With the soft keyboard up, it hides it and defers the panel
 * toggle 200 ms through a PhraseDelayedRunnable on the extension's handler; otherwise it calls
 * handlePhraseClick at once.
 */
package com.prinonix.merchant.message.imui;

import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import io.rong.imkit.IMRongExtension;

import java.lang.reflect.Method;

class PhraseClickListener implements View.OnClickListener {
    final MyConversationFragment fragment;
    final Method isKeyBoardActive;
    final IMRongExtension extension;
    final Method hideInputKeyBoard;
    final ViewGroup mContainerLayoutView;
    final Method showInputKeyBoard;
    final Method hidePluginBoard;
    final Method hideEmoticonBoard;

    PhraseClickListener(MyConversationFragment fragment, Method isKeyBoardActive, IMRongExtension extension, Method hideInputKeyBoard, ViewGroup mContainerLayoutView, Method showInputKeyBoard, Method hidePluginBoard, Method hideEmoticonBoard) {
        this.fragment = fragment;
        this.isKeyBoardActive = isKeyBoardActive;
        this.extension = extension;
        this.hideInputKeyBoard = hideInputKeyBoard;
        this.mContainerLayoutView = mContainerLayoutView;
        this.showInputKeyBoard = showInputKeyBoard;
        this.hidePluginBoard = hidePluginBoard;
        this.hideEmoticonBoard = hideEmoticonBoard;
    }

    @Override
    public void onClick(View v) {
        Logger.d("mPhrase onClick");
        try {
            // The reflected call returns Object, so its Boolean result is unboxed through the
            // cast.
            if ((boolean) isKeyBoardActive.invoke(extension)) {
                hideInputKeyBoard.invoke(extension);

                // Give the keyboard time to close before toggling the phrase panel
                long delay = 200;
                // The runnable keeps a reference to this listener and reads its fields when it
                // runs.
                extension.getHandler().postDelayed(
                        new PhraseDelayedRunnable(this)
                        , delay);
            } else {
                // phraseController is read from the fragment at tap time rather than stored in the
                // listener.
                fragment.handlePhraseClick(extension, fragment.phraseController, mContainerLayoutView, showInputKeyBoard, hidePluginBoard, hideEmoticonBoard);
            }
        } catch (Exception e) {
            // A failure while checking or hiding the keyboard is logged and the tap is dropped.
            Logger.e(e, "mPhrase onClick");
            e.printStackTrace();
        }
    }
}
