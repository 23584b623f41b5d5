package com.prinonix.merchant.message.imui;

import android.view.ViewGroup;

import com.prinonix.merchant.message.imservice.PhrasePanel;

import io.rong.imkit.IMRongExtension;

import java.lang.reflect.Method;

/**
 * The deferred half of a phrase click. It rereads f.phraseController when it runs instead of
 * capturing it at post time.
 */
class PhraseDelayedRunnable implements Runnable {
    final PhraseClickListener l;

    PhraseDelayedRunnable(PhraseClickListener l) {
        this.l = l;
    }

    @Override
    public void run() {
        MyConversationFragment f = l.f;
        IMRongExtension extension = l.extension;

        PhrasePanel mPhrase = f.phraseController;
        ViewGroup mContainerLayoutView = l.mContainerLayoutView;
        Method showInputKeyBoard = l.showInputKeyBoard;
        Method hidePluginBoard = l.hidePluginBoard;
        Method hideEmoticonBoard = l.hideEmoticonBoard;

        f.handlePhraseClick(extension, mPhrase, mContainerLayoutView, showInputKeyBoard, hidePluginBoard, hideEmoticonBoard);
    }
}
