/*
 * Function0 that PointCalculator's Kotlin lazy delegate invokes on the first getInstance call; it
 * returns the single instance that Holder creates when its class is initialized.
 */
package com.calvinex.musicquiz.model.quiz2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PointCalculatorProvider extends Lambda implements Function0 {
    public static final PointCalculatorProvider INSTANCE = new PointCalculatorProvider();

    @Override
    public Object invoke() {
        return create();
    }

    public final PointCalculator create() {
        return PointCalculator.Holder.INSTANCE.getInstance();
    }

    PointCalculatorProvider() {
        super(0);
    }
}
