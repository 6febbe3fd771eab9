/*
 * Starts the page transition animation for a TransitionWebViewClientDecorator. It compares the web
 * view's current back-forward index with the last recorded index to choose a direction, saves the
 * new index and URL, and then runs the innerCube transition. The transition's end listener resets
 * the decorator.
 */
package org.fenmevex.moml.core.framework;

import android.webkit.WebBackForwardList;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

public final class TransitionStartTask implements Runnable
{
    TransitionWebViewClientDecorator decorator;

    public TransitionStartTask(TransitionWebViewClientDecorator decorator)
    {
        this.decorator = decorator;
    }
    @Override
    public final void run()
    {
        // 화면전환 불필요한 경우 처리 안함
        if (TransitionWebViewClientDecorator.isPendingCheck(decorator))
        {
            TransitionWebViewClientDecorator.clearPendingCheck(decorator);
            return ;
        }

        WebBackForwardList backForwardList = TransitionWebViewClientDecorator.getWebView(decorator).copyBackForwardList();
        int currIndex = backForwardList.getCurrentIndex();
        // Moving back counts as reloading: a last index of 3 and a current index of 2 give true
        // and the "back|right" transition, while going from 3 to 4 keeps the empty default.
        TransitionWebViewClientDecorator.setReloading(decorator, currIndex < TransitionWebViewClientDecorator.getLastIndex(decorator));
        TransitionWebViewClientDecorator.setLastIndex(decorator, currIndex);
        TransitionWebViewClientDecorator.setLastUrl(decorator, backForwardList.getCurrentItem().getUrl());

        String transition = "";
        if (TransitionWebViewClientDecorator.isReloading(decorator)) {
            transition = "back|right";
        }

        TransitionWebViewClientDecorator.markTransitionStarted(decorator);
        TransitionManager.transition("innerCube", transition,
                TransitionWebViewClientDecorator.getOverlayLayer(decorator),
                TransitionWebViewClientDecorator.getSnapshotContainer(decorator),
                TransitionWebViewClientDecorator.getWebView(decorator),
                new TransitionEndListener(this));
    }
}
