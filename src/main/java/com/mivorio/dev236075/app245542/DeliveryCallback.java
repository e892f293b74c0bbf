/*
 * Callback interface with one method, deliver, which takes two raw lists named images and
 * imageViews.
 */
package com.mivorio.dev236075.app245542;

import java.util.List;

public interface DeliveryCallback {
    void deliver(List images, List imageViews);
}
