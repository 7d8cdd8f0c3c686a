/*
 * Empty open ViewModel base class that PageViewModel extends.
 */
package com.galvivex.http.vm

import androidx.lifecycle.ViewModel

open class BaseViewModel: ViewModel() {



}
