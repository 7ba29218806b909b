package com.selvino.mobileir.mobileirparts.model;

/**
 * 图片上的温度光标
 */
public class CursorInfo {
}
