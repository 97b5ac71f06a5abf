package com.valtario.personnel.ui;

/**
 * 工作轨迹记录
 */
public class TrackecordListActivity {
}
