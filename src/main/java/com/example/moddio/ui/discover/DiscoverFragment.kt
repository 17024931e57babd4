/*
 * Hosts the Discover screen: a ViewPager with one page per category from
 * DemoCollectionPagerAdapter, tied to a TabLayout for the titles, and a shimmer placeholder that
 * runs while ApiData.isLoading is true. The binding lives from onCreateView to onDestroyView, and
 * the pager is wired in onViewCreated. onStart looks up the shimmer view that onResume reuses, so
 * onResume depends on onStart having run first.
 */
@file:JvmName("DiscoverFragmentKt")

package com.example.moddio.ui.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.moddio.R
import com.example.moddio.adapter.DiscoverAdapter
import com.example.moddio.databinding.FragmentDiscoverBinding
import com.example.moddio.singletons.ApiData
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment

// Bundle key under which the category position is passed to DemoObjectFragment.
private const val ARG_OBJECT = "object"

class DiscoverFragment : Fragment() {
    private lateinit var shimmerFrameLayout: ShimmerFrameLayout
    private var _binding: FragmentDiscoverBinding? = null
    private var recyclerView: RecyclerView? = null
    private var gridView: GridView? = null
    private var textView: TextView? = null
    private var selectedTab: Int = -1
    lateinit var adapter: DiscoverAdapter

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentDiscoverBinding.inflate(inflater, container, false)

        inflater.inflate(R.layout.fragment_discover,null,false)

        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // `childFragmentManager` makes the page fragments children of this fragment, so they are
        // removed along with it.
        val demoCollectionPagerAdapter = DemoCollectionPagerAdapter(childFragmentManager)
        val viewPager: ViewPager? = view.findViewById(R.id.pager)
        // The `!!` throws if the inflated layout has no R.id.pager.
        viewPager!!.adapter = demoCollectionPagerAdapter
        val tabLayout: TabLayout = view.findViewById(R.id.tab_layout)
        // `setupWithViewPager` creates one tab per pager page and takes each tab's text from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

    }

    override fun onStart() {
        super.onStart()
        // The `!!` throws if the view is gone or lacks R.id.discover_shimmer, and the lateinit
        // field must be set here before onResume reads it.
        shimmerFrameLayout = view?.findViewById(R.id.discover_shimmer)!!
        if (ApiData.isLoading){
            shimmerFrameLayout.startShimmer()
        }else{
            shimmerFrameLayout.hideShimmer()
        }
    }

    /**
     * The loading state is checked again on resume, so coming back after loading has finished
     * hides the placeholder.
     */
    override fun onResume() {
        super.onResume()
        if(ApiData.isLoading){
            shimmerFrameLayout.startShimmer()
        }else{
            shimmerFrameLayout.hideShimmer()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy isn't kept alive. Reading `binding` then throws
        // until the next onCreateView.
        _binding = null
    }


}
