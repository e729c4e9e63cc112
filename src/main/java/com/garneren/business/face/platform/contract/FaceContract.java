/*
 * Empty interface that the face presenter stores as its view.
 */
package com.garneren.business.face.platform.contract;

public interface FaceContract  {

}
