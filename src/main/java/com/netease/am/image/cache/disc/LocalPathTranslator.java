/*
 * Maps one path string to another path string.
 */
package com.netease.am.image.cache.disc;

/**
 * 本地路径转换器
 * 
 * 
 */
public interface LocalPathTranslator {
    String translate(String path);
}
