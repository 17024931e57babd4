/*
 * Supplies one pager page for each entry of ApiData.categorizedGameList: each page is a
 * DemoObjectFragment given its category index under "object", and each tab is titled with that
 * category's title.
 */
package com.example.moddio.ui.discover

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.example.moddio.singletons.ApiData

class DemoCollectionPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * The page count reads the list's current size, so an empty list gives no pages.
     */
    override fun getCount(): Int = ApiData.categorizedGameList.size

    override fun getItem(i: Int): Fragment = DemoObjectFragment().apply {
        arguments = Bundle().apply {
            // Our object is just an integer :-P
            putInt("object", i)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return ApiData.categorizedGameList[position].title
    }

}
