/*
 * Serves pages to a ViewPager from a list of ready-made Views; add appends a page and notifies the
 * pager.
 */
package com.eyougame.gp.widget

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * The gift dialog's pages, one View each, in the order added.
 */
class GiftPagerAdapter(activity: Activity) : PagerAdapter() {
    private val pages = ArrayList<View>()

    fun add(view: View) {
        pages.add(view)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = pages.size

    /**
     * instantiateItem returns the page View itself, so the key and the view are compared by
     * identity.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
