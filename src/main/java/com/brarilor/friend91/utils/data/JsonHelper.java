package com.brarilor.friend91.utils.data;

/**
 * Json相关处理
 */
public class JsonHelper {
}
