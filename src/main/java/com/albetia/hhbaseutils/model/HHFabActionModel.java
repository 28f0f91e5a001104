package com.albetia.hhbaseutils.model;

/**
 * 图片浏览页的一个悬浮操作按钮
 */
public class HHFabActionModel {
}
