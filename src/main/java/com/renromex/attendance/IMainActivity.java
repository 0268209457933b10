/*
 * Lists the steps of a screen that sets up its views, picks or photographs an image, and crops it.
 */
package com.renromex.attendance;

interface IMainActivity {

  void createTempFile();

  void findViews();

  void initViews();

  void initClickListner();

  void pickImage();

  void takePic();

  void makeLayoutSquare();

  void showCropping();

  void hideCropping();

  void onGetImages(String result);

}
