/*
 * Animates a SwitchView's thumb one step per message. Message 0 slides it toward the on end and
 * message 1 toward the off end, 5 pixels at a time. Each step posts the next message at once until
 * the end is reached. The offset is then clamped to that end and the switch's listener is told of
 * the click.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

final class SwitchAnimHandler extends Handler {
    private SwitchView owner;

    SwitchAnimHandler(SwitchView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case 0:
                // From offset 30 with a thumb width of 60, six steps bring it to 60 and the
                // seventh message clamps and fires.
                if (owner.offset >= MOMLBaseSwitch.getThumbWidth(owner.owner)) {
                    owner.offset = MOMLBaseSwitch.getThumbWidth(owner.owner);
                    owner.animHandler.removeMessages(0);
                    owner.listener.fireClick();
                } else {
                    owner.offset += 5.0f;
                    owner.animHandler.sendEmptyMessage(0);
                }
                owner.invalidate();
                break;
            case 1:
                // At or below 0 the thumb is pinned at 0; otherwise it steps 5 pixels back and
                // posts itself again.
                if (owner.offset <= 0) {
                    owner.offset = 0;
                    owner.animHandler.removeMessages(1);
                    owner.listener.fireClick();
                } else {
                    owner.offset -= 5.0f;
                    owner.animHandler.sendEmptyMessage(1);
                }
                owner.invalidate();
                break;
        }
    }
}
