// Stand-in for IndicatorSeekBar (com.warkiz, not served here): the progress a seek reached.
package com.warkiz.widget

class SeekParams(val progress: Int)
