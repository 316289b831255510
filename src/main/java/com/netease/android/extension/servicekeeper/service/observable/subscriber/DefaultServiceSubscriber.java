/*
 * Abstract base for subscribers that adds nothing to ServiceSubscriber.
 */
package com.netease.android.extension.servicekeeper.service.observable.subscriber;

public abstract class DefaultServiceSubscriber<Emit> implements ServiceSubscriber<Emit> {
}
