/*
 * Empty ViewModel subclass that holds no state and has no methods.
 */
package com.selrefen.smart;

import androidx.lifecycle.ViewModel;

public class WhiteLightViewModel extends ViewModel {

}
