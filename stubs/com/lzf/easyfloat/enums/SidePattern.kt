// Stand-in for the EasyFloat library (not served): where a dragged float settles; the stand-in
// keeps it where it was placed.
package com.lzf.easyfloat.enums

enum class SidePattern { DEFAULT, RESULT_SIDE }
