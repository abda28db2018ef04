// Stand-in for the EasyFloat library (not served): the float's show animation; the stand-in shows
// it at once.
package com.lzf.easyfloat.anim

open class DefaultAnimator
