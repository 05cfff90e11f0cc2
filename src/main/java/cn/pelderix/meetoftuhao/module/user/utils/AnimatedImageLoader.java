/*
 * Ties a frame animation to a VoicePlayer. play records the view and its animation, and the
 * player's start callback runs the animation. The player's completion callback, or an explicit
 * stop, halts the animation and rewinds it to the first frame. currentView and currentAnimation
 * describe the clip in progress and are null between clips, which is how stop and onPlayComplete
 * know there is nothing to end.
 */
package cn.pelderix.meetoftuhao.module.user.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * Plays a voice clip while a frame animation runs on the view that started it (the given
 * animation, or else the view's own animated picture or background). The animation stops with
 * the sound; the listener hears of the start, of a stop by {@link #stop()}, and of the end.
 */
public class AnimatedImageLoader implements VoicePlayer.VoicePlayListener {

    private final VoicePlayer voicePlayer;
    private AnimationDrawableListener listener;
    private View currentView;
    private AnimationDrawable currentAnimation;

    public AnimatedImageLoader(Context context) {
        voicePlayer = new VoicePlayer(context);
        voicePlayer.setListener(this);
    }

    public void setListener(AnimationDrawableListener listener) {
        this.listener = listener;
    }

    /** Plays the clip at uri and animates view with animation (null: the view's own animation). */
    public void play(View view, Uri uri, AnimationDrawable animation) {
        // Ends any clip in progress first, so the previous view gets onVoiceStop and its animation
        // is rewound before the new one is recorded.
        stop();
        currentView = view;
        currentAnimation = animation != null ? animation : findAnimation(view);
        voicePlayer.play(uri);
    }

    public void stop() {
        if (currentView == null) {
            return;
        }
        View view = currentView;
        // The view is kept before finish clears the fields, because the listener still needs it.
        AnimationDrawable animation = finish();
        // VoicePlayer.stop releases the player without a completion callback. The listener
        // therefore gets onVoiceStop and never also onVoiceComplete for this clip.
        voicePlayer.stop();
        if (listener != null) {
            listener.onVoiceStop(view, animation);
        }
    }

    @Override
    public void onPlayStart() {
        if (currentAnimation != null) {
            currentAnimation.start();
        }
        if (listener != null && currentView != null) {
            listener.onVoiceStart(currentView, currentAnimation);
        }
    }

    @Override
    public void onPlayComplete() {
        // Reached at the end of a clip or after a playback error. If the clip cannot even be
        // opened, VoicePlayer reports completion in a later main-thread message, after play has
        // recorded the view, so this branch still rewinds the animation and tells the listener.
        if (currentView == null) {
            return;
        }
        View view = currentView;
        AnimationDrawable animation = finish();
        if (listener != null) {
            listener.onVoiceComplete(view, animation);
        }
    }

    private AnimationDrawable finish() {
        AnimationDrawable animation = currentAnimation;
        if (animation != null) {
            animation.stop();
            // Frame 0 puts the drawable back to its still picture.
            animation.selectDrawable(0);
        }
        currentView = null;
        currentAnimation = null;
        return animation;
    }

    private static AnimationDrawable findAnimation(View view) {
        if (view instanceof ImageView) {
            Drawable picture = ((ImageView) view).getDrawable();
            if (picture instanceof AnimationDrawable) {
                return (AnimationDrawable) picture;
            }
        }
        Drawable background = view.getBackground();
        return background instanceof AnimationDrawable ? (AnimationDrawable) background : null;
    }

    public interface AnimationDrawableListener {
        void onVoiceStart(View view, AnimationDrawable animation);

        void onVoiceStop(View view, AnimationDrawable animation);

        void onVoiceComplete(View view, AnimationDrawable animation);
    }
}
