// Stand-in for the EasyFloat library (not served): when an app float shows.
package com.lzf.easyfloat.enums

enum class ShowPattern { FOREGROUND, ALL_TIME }
