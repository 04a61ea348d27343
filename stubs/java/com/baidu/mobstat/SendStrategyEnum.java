// Stand-in for Baidu statistics' SendStrategyEnum (no analytics here).
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
