package com.github.zalratec.app.base;

/**
 * Common base of the screens' view callbacks.
 */
public interface BaseView {
}
