/*
 * Pairs the pull-to-refresh view's pull-event callback with a sound-registration API, but every
 * body is empty. addSoundEvent keeps nothing, and clearSounds has nothing to clear. onPullEvent
 * does nothing for any state or direction, and since it is final, subclasses cannot add behaviour
 * there.
 */
package com.quatenex.nuttywke.android.customview.pulltoreflash.extras;

import android.content.Context;
import android.view.View;

import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;

/**
 * 下拉事件声音监听器，当前所有方法均为空实现
 */
public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

    public SoundPullEventListener(Context context) {

    }

    /**
     * 添加声音事件
     *
     * @param event       {@link PullToRefreshBase.State}
     * @param resourceId  音频id
     */
    public void addSoundEvent(PullToRefreshBase.State event, int resourceId) {

    }

    /**
     * 清除声音
     */
    public void clearSounds() {

    }

    /**
     * 下拉事件监听器
     * @param refreshView
     * @param state
     * @param direction
     */
    @Override
    public final void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

    }
}
