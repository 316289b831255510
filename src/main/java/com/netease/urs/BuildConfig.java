package com.netease.urs;

public final class BuildConfig {
}
