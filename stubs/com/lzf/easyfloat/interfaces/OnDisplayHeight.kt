// Stand-in for the EasyFloat library (not served): the screen height that bottom gravity counts from.
package com.lzf.easyfloat.interfaces

import android.content.Context

interface OnDisplayHeight {
    fun getDisplayRealHeight(context: Context): Int
}
