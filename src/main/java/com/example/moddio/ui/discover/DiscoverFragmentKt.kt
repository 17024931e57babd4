@file:JvmName("DiscoverFragmentKt")

package com.example.moddio.ui.discover

// Bundle key under which the category position is passed to DemoObjectFragment.
private const val ARG_OBJECT = "object"
