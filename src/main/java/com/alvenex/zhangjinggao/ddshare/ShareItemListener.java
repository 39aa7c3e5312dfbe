/*
 * Callback through which the share grid reports the position of a tapped cell.
 */
package com.alvenex.zhangjinggao.ddshare;

interface ShareItemListener {

	void onItemClick(int position);
}
