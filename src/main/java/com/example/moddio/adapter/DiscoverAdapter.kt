package com.example.moddio.adapter

/**
 * DiscoverFragment declares a field of this type; its pages are shown through
 * DemoCollectionPagerAdapter and SearchAdapter.
 */
class DiscoverAdapter {
}
