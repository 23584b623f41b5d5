/*
 * Runs the panel toggle that PhraseClickListener schedules after hiding the keyboard, forwarding
 * the listener's stored extension, container and reflected methods to handlePhraseClick.
 */
package com.prinonix.merchant.message.imui;

import android.view.ViewGroup;

import com.prinonix.merchant.message.imservice.PhrasePanel;

import io.rong.imkit.IMRongExtension;

import java.lang.reflect.Method;

/**
 * The deferred half of a phrase click. It rereads fragment.phraseController when it runs instead of
 * capturing it at post time.
 */
class PhraseDelayedRunnable implements Runnable {
    final PhraseClickListener listener;

    PhraseDelayedRunnable(PhraseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MyConversationFragment fragment = listener.fragment;
        IMRongExtension extension = listener.extension;

        PhrasePanel mPhrase = fragment.phraseController;
        ViewGroup mContainerLayoutView = listener.mContainerLayoutView;
        Method showInputKeyBoard = listener.showInputKeyBoard;
        Method hidePluginBoard = listener.hidePluginBoard;
        Method hideEmoticonBoard = listener.hideEmoticonBoard;

        // handlePhraseClick catches its own exceptions, so failures are logged rather than thrown
        // on the handler's thread.
        fragment.handlePhraseClick(extension, mPhrase, mContainerLayoutView, showInputKeyBoard, hidePluginBoard, hideEmoticonBoard);
    }
}
