/*
 * Builds tween data objects for the scene's action system. Each create method constructs a data
 * object holding end values, duration and an optional Interpolation, then stores the fully
 * qualified name of the matching action class in its logicClassName field, pairing data and logic
 * by name. Overloads without an Interpolation delegate to the full form with null. The fade
 * helpers are thin wrappers that fix the end value at 1 for fading in and 0 for fading out. Every
 * call returns a fresh object; nothing is cached or shared between calls.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;

public class ActionFactory {

    /**
     * Convenience overload that passes a null interpolation to the five-argument form below.
     */
    public static NamedScaleTweenData createScaleEffect(String targetElementName, float newScaleX, float newScaleY, float duration) {
        return createScaleEffect(targetElementName, newScaleX, newScaleY, duration, null);
    }

    /**
     * The constructor takes its arguments in a different order from this method: tween and
     * duration first, the scales next, the target name last.
     */
    public static NamedScaleTweenData createScaleEffect(String targetElementName, float newScaleX, float newScaleY, float duration, Interpolation tween) {
        NamedScaleTweenData data = new NamedScaleTweenData(tween, duration, newScaleX, newScaleY, targetElementName);
        data.logicClassName = NamedScaleTweenAction.class.getName();
        return data;
    }

    /**
     * Same null-interpolation delegation as the scale overload.
     */
    public static NamedPositionTweenData createRotateEffect(String targetElementName, float newAngle, float scale, float duration) {
        return createRotateEffect(targetElementName, newAngle, scale, duration, null);
    }

    /**
     * The angle and scale become the two values of a NamedPositionTweenData, which is bound to
     * NamedPositionTweenAction by class name.
     */
    public static NamedPositionTweenData createRotateEffect(String targetElementName, float newAngle, float scale, float duration, Interpolation tween) {
        NamedPositionTweenData data = new NamedPositionTweenData(tween, duration, newAngle, scale, targetElementName);
        data.logicClassName = NamedPositionTweenAction.class.getName();
        return data;
    }

    public static NamedFloatTweenData createSlideEffect(String targetElementName, float endX, float duration) {
        return createSlideEffect(targetElementName, endX, duration, null);
    }

    /**
     * In this constructor the target name comes before endX, unlike the scale and rotate
     * constructors where it comes last.
     */
    public static NamedFloatTweenData createSlideEffect(String targetElementName, float endX, float duration, Interpolation tween) {
        NamedFloatTweenData data = new NamedFloatTweenData(tween, duration, targetElementName, endX);
        data.logicClassName = NamedFloatTweenAction.class.getName();
        return data;
    }

    /**
     * Routes through createSlideEffect with an end value of 1, so the result is a
     * NamedFloatTweenData bound to NamedFloatTweenAction.
     */
    public static NamedFloatTweenData createFadeInEffect(String targetElementName, float duration) {
        return ActionFactory.createSlideEffect(targetElementName, 1, duration, null);
    }

    /**
     * Same route as the fade-in above, with an end value of 0.
     */
    public static NamedFloatTweenData createFadeOutEffect(String targetElementName, float duration) {
        return ActionFactory.createSlideEffect(targetElementName, 0, duration, null);
    }

    /**
     * Only a three-argument form exists here, so callers pass an interpolation or null explicitly.
     */
    public static FloatTweenData createMoveEffect(float endX, float duration, Interpolation tween) {
        FloatTweenData data = new FloatTweenData(tween, duration, endX);
        data.logicClassName = FloatTweenAction.class.getName();
        return data;
    }

    public static SecondFloatTweenData createPulseEffect(float secondFloatValue, float duration, Interpolation tween) {
        SecondFloatTweenData data = new SecondFloatTweenData(tween, duration, secondFloatValue);
        data.logicClassName = SecondFloatTweenAction.class.getName();
        return data;
    }

    public static RectTweenData createTintEffect(float endX, float endY, float duration) {
        return createTintEffect(endX, endY, duration, null);
    }

    public static RectTweenData createTintEffect(float endX, float endY, float duration, Interpolation tween) {
        RectTweenData data = new RectTweenData(tween, duration, endX, endY);
        data.logicClassName = RectTweenAction.class.getName();
        return data;
    }

    public static ScalarTweenData createScalarEffect(float end, float duration) {
        return createScalarEffect(end, duration, null);
    }

    public static ScalarTweenData createScalarEffect(float end, float duration, Interpolation tween) {
        ScalarTweenData data = new ScalarTweenData(tween, duration, end);
        data.logicClassName = ScalarTweenAction.class.getName();
        return data;
    }

    public static PairTweenData createPairEffect(float endA, float endB, float duration) {
        return createPairEffect(endA, endB, duration, null);
    }

    public static PairTweenData createPairEffect(float endA, float endB, float duration, Interpolation tween) {
        PairTweenData data = new PairTweenData(tween, duration, endA, endB);
        data.logicClassName = PairTweenAction.class.getName();
        return data;
    }

    /**
     * Only the end alpha is stored; FadeTweenAction reads the start alpha from the emitter when
     * the action begins.
     */
    public static FadeTweenData createFadeOutEffect(float endAlpha, float duration) {
        return createFadeOutEffect(endAlpha, duration, null);
    }

    public static FadeTweenData createFadeOutEffect(float endAlpha, float duration, Interpolation tween) {
        FadeTweenData data = new FadeTweenData(tween, duration, endAlpha);
        data.logicClassName = FadeTweenAction.class.getName();
        return data;
    }

    /**
     * Overload resolution picks this FadeTweenData version for a single float argument and the
     * slide-based version for a String first argument; e.g. createFadeInEffect(0.5f) tweens alpha
     * to 1 over 0.5.
     */
    public static FadeTweenData createFadeInEffect(float duration) {
        return ActionFactory.createFadeOutEffect(1, duration, null);
    }

    public static FadeTweenData createFadeOutEffect(float duration) {
        return ActionFactory.createFadeOutEffect(0, duration, null);
    }

    /**
     * BounceBlurData takes amplitude before duration and always has a null interpolation, so there
     * is no overload taking a tween.
     */
    public static BounceBlurData createBounceBlurEffect(float amplitude, float duration) {
        BounceBlurData data = new BounceBlurData(amplitude, duration);
        data.logicClassName = BounceBlurAction.class.getName();
        return data;
    }
}
