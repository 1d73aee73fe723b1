/*
 * Holds fragment pages and their tab titles in two parallel lists that addFragment keeps in step,
 * so index i of one always matches index i of the other.
 */
package com.kp.socialvideodownloader.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Titled fragment pages.
 */
class PagerAdapter(manager: FragmentManager, behavior: Int) : FragmentPagerAdapter(manager, behavior) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    /**
     * Does not notify the pager, so pages added after the pager has read the count need a
     * notifyDataSetChanged.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    fun clear() {
        fragments.clear()
        titles.clear()
        notifyDataSetChanged()
    }

    override fun getItem(position: Int) = fragments[position]

    // Ids follow the fragment, not the position, so a new adapter's pages replace an old one's.
    override fun getItemId(position: Int) = System.identityHashCode(fragments[position]).toLong()

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int) = titles[position]
}
