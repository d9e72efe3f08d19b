/*
 * Pairs a TabLayout with a ViewPager whose pages come from TabsPagerAdapter, using one icon tab
 * whose page is AlbumFoldersFragment. Listeners keep the two in step in both directions. The icon
 * is tinted colorPrimaryDark when its tab is selected and black when it is unselected. Tinting
 * uses BlendModeColorFilter on Android Q and later, and the PorterDuff overload below that.
 */
package com.torvolin.fragments

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torvolin.videostatusmaker.R

class TabsFragment : Fragment() {


    lateinit var tabLayout: TabLayout
    lateinit var pager: ViewPager
    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_all_fragments, container, false)

        return rootView
    }

    /**
     * Must run after the view lookups in onViewCreated, since it reads the lateinit tabLayout and
     * pager.
     */
    private fun setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_device))
        // The tab is added first so that getTabCount gives the adapter its page count, here 1.
        val adapter: TabsPagerAdapter =
            TabsPagerAdapter(fragmentManager!!, tabLayout.getTabCount())



        pager.setAdapter(adapter)
        // The selection listener is attached further down, after the first tab already exists, so
        // that tab's selected tint is applied here directly.
        val tintColor = ContextCompat.getColor(context!!, R.color.colorPrimaryDark)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tabLayout.getTabAt(0)!!.icon!!
                .setColorFilter(BlendModeColorFilter(tintColor, BlendMode.SRC_IN))
        } else {
            tabLayout.getTabAt(0)!!.icon!!.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        }


        // Page swipes update the selected tab. The listener below does the reverse and moves the
        // pager to the tapped tab.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                pager.setCurrentItem(tab.position)
                val tintColor = ContextCompat.getColor(context!!, R.color.colorPrimaryDark)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tab.icon!!.setColorFilter(BlendModeColorFilter(tintColor, BlendMode.SRC_IN))
                } else {
                    tab.icon!!.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tintColor = ContextCompat.getColor(context!!, R.color.black)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tab.icon!!.setColorFilter(BlendModeColorFilter(tintColor, BlendMode.SRC_IN))
                } else {
                    tab.icon!!.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private var rootView: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.tab_layout)
        pager = view.findViewById(R.id.pager)
        setupTabs()

    }


    class TabsPagerAdapter(
        fm: FragmentManager,
        private val pageCount: Int,
    ) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Position 0 gives AlbumFoldersFragment, and any other position gives a plain empty
            // Fragment.
            var fragment = Fragment()
            when (position) {

                0 -> fragment = AlbumFoldersFragment()
            }
            return fragment
        }

        override fun getCount(): Int {
            return pageCount
        }
    }
}
