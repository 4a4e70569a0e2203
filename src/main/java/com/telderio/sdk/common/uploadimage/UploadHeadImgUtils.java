/*
 * Lets the user take a photo or pick one from the gallery, then crops it with the system crop
 * activity and hands back the cropped file's Uri. A constructor records the anchor view, the
 * context (which must be an Activity), the crop ratio and the screen size. It then prepares a
 * folder on external storage and shows a popup with camera, album and cancel buttons. Each choice
 * starts an activity for result, so the hosting Activity must forward its onActivityResult here.
 * Album and camera results start the crop, and only the crop result yields a non-null Uri. A
 * static helper turns a Bitmap into a Base64 JPEG string.
 */
package com.telderio.sdk.common.uploadimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.sdk.common.R;
import com.telderio.sdk.common.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
* @Description: 上传头像工具类
 */ 
public class UploadHeadImgUtils implements View.OnClickListener{
	private Activity activity;
	private PopupWindow ulPhotoPw;
	private Context context;
	private View view;
	/**
	 * SD卡路径
	 */
	public File FILE_PATH;
	/** 
     * 图片名称 
     */  
	private final String IMAGE_FILE_NAME = UUID.randomUUID().toString() + ".jpg";
	/** 
     * 请求相册  
     */  
	public static final int ALBUM_RESULT_OK = 2222;  
    /** 
     * 请求相机  
     */  
	public static final int PHOTOGRAPH_RESULT_OK = 1111;  
    /** 
     * 请求截取  
     */  
	public static final int Zoom_RESULT_OK = 3333;  
    /** 
     * 裁剪宽高比例及屏幕宽高
     */
	private int aspectX;
	private int aspectY;
	private int width;
	private int height;
    /** 
     * 接收裁剪保存图片的路径  
     */  
	private Uri uritempFile;
	/**
	 * Set to true only by the two-argument constructor. When true, startPhotoZoom replaces aspectX
	 * and aspectY with the picked image's own proportions.
	 */
	private boolean isFormer = false;  

	/**
	 * Builds the chooser popup from upload_activity, wires its three buttons to onClick and shows
	 * it at the bottom of the anchor's window. Each constructor calls it last, after view and
	 * context are set.
	 */
	private void uploadphotos(View view) {
		View uploadphotoView = LayoutInflater.from(context).inflate(R.layout.upload_activity, null);
		ulPhotoPw = new  PopupWindow(uploadphotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		ulPhotoPw.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		ulPhotoPw.setFocusable(false);
		ulPhotoPw.setAnimationStyle(R.style.upload_photos_popwin_anim_style);
		
		TextView photograph = (TextView) uploadphotoView.findViewById(R.id.upload_photograph);
		TextView album = (TextView) uploadphotoView.findViewById(R.id.upload_album);
		TextView cancle = (TextView) uploadphotoView.findViewById(R.id.upload_cancle);
		photograph.setOnClickListener(this);
		album.setOnClickListener(this);
		cancle.setOnClickListener(this);
		ulPhotoPw.showAtLocation(this.view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Fixes the ratio at 1:1 but sets isFormer, so cropping later follows the image's own shape.
	 * The screen width taken here becomes the crop output width.
	 */
	@SuppressLint("NewApi")
	public UploadHeadImgUtils(View view,Context context){
		isFormer = true;
		this.view = view;
		this.context = context;
		this.aspectX = 1;
		this.aspectY = 1;
		this.activity = (Activity) context;
		ulPhotoPw=new PopupWindow(context);
		Point size=new Point();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		display.getSize(size);
		width=size.x;
		height=size.y;
		
     // 初始化路径  
		createSDCardDir();
		uploadphotos(view);
	}
	/**
	 * Uses the caller's ratio as a fixed crop shape. For example, 16 and 9 give a crop output of
	 * screenWidth by screenWidth*9/16.
	 */
	@SuppressLint("NewApi")
	public UploadHeadImgUtils(View view,Context context,int aspectX,int aspectY){
		isFormer = false;
		this.view  = view;
		this.context = context;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.activity = (Activity) context;
		ulPhotoPw=new PopupWindow(context);
		Point size=new Point();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		display.getSize(size);
		width=size.x;
		height=size.y;
		
     // 初始化路径  
		createSDCardDir();
		uploadphotos(view);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.upload_photograph) {
			ulPhotoPw.dismiss();
			photograph();
		} else if (id == R.id.upload_album) {
			ulPhotoPw.dismiss();
			album();
		} else if (id == R.id.upload_cancle) {
			ulPhotoPw.dismiss();
		}
	}
	private void album() {
		Intent intent;  
        // 判断手机系统版本号  
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  
            intent = new Intent(Intent.ACTION_GET_CONTENT);  
            intent.setType("image/*");
        } else {  
            // 4.4及以上系统使用这个方法处理图片  
            intent = new Intent(Intent.ACTION_PICK,  
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        }  
        activity.startActivityForResult(intent, ALBUM_RESULT_OK);
	}
	
	/**
	 * Tells the camera to write its full-size photo to FILE_PATH/IMAGE_FILE_NAME, where
	 * onActivityResult reads it back under PHOTOGRAPH_RESULT_OK.
	 */
	private void photograph() {
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
         // 指定调用相机拍照后照片的储存路径  
         intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_PATH,  
                 IMAGE_FILE_NAME)));  
         activity.startActivityForResult(intent, PHOTOGRAPH_RESULT_OK);
	}
	private Uri getBitmapInfor(){
		return null;
	}
	 /** 
     * 裁剪图片方法实现  
     *  
     * @param uri 
     */  
     private void startPhotoZoom(Uri uri, int width, int x, int y) {  
        // With isFormer set, the whole image is decoded to read its size, and the ratio becomes
        // 100 to height*100/width using integer division: an 800x600 picture gives 100:75. A
        // stream that decodes to nothing gives 1:1. On IOException a toast is shown and the
        // incoming ratio is kept.
        if (isFormer) {
			try {
				InputStream in = activity.getContentResolver().openInputStream(uri);
				Bitmap decodeStream = BitmapFactory.decodeStream(in);
				in.close();
				if (decodeStream != null) {
					Log.i("<<<", "startPhotoZoom: "+decodeStream.getWidth()+decodeStream.getHeight());
				}
				if (decodeStream == null || decodeStream.getWidth() == 0) {
					x = 1;
					y = 1;
				} else {
					x = 100;
					y = decodeStream.getHeight() * 100 / decodeStream.getWidth();
				}
			} catch (IOException e) {
				ToastUtil
						.showToastShort(activity, "图片已损坏或格式不支持，请重新选择图片");
			}
		}
        // 调用系统自带的图片裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  

        // 下面这个crop=true是设置在开启的图片裁剪界面可裁剪的
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", x);  
        intent.putExtra("aspectY", y);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", width);  
        // The output height follows from the ratio and the screen width passed in: a width of 1080
        // at 100:75 gives 1080*75/100 = 810.
        intent.putExtra("outputY", width*y/x);  
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The crop writes to the same file name the camera used, replacing that photo. uritempFile
        // remembers this location for the Zoom_RESULT_OK result.
        uritempFile = Uri.parse("file://" + FILE_PATH+File.separator + IMAGE_FILE_NAME);
        // With return-data false, the bitmap is kept out of the result Intent, and the image is
        // read from the EXTRA_OUTPUT file instead.
        intent.putExtra("return-data", false);  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        intent.putExtra("noFaceDetection", true); // no face detection
        activity.startActivityForResult(intent, Zoom_RESULT_OK);  
     }
     
     /**
      * A cancelled result returns null. Album and camera results start the crop and also return
      * null. Only a crop result returns uritempFile, so callers must treat null as "not finished
      * yet".
      */
     public Uri  onActivityResult(int requestCode,int resultCode,Intent data) {  
    	 Uri uri = null;
    	 if (resultCode != Activity.RESULT_CANCELED) {
    		 switch (requestCode) {  
             case ALBUM_RESULT_OK:  
                 // data.getData() is the content Uri of the picked image.
                 startPhotoZoom(data.getData(),width,aspectX,aspectY);  
                 break;  
             case PHOTOGRAPH_RESULT_OK:  
                 File temp = new File(FILE_PATH+File.separator + IMAGE_FILE_NAME);  
                 startPhotoZoom(Uri.fromFile(temp),width,aspectX,aspectY);  
                 break;  
            
             case Zoom_RESULT_OK:  
                 if (uritempFile != null) {  
                     uri = uritempFile;  
                 }  
                 break;  
             }  
		} 
        return uri; 
     }
     /**
      * Points FILE_PATH at GameCircles/TempImages under external storage and creates the folder if
      * it is absent. FILE_PATH is assigned only when storage is mounted; otherwise a toast is
      * shown.
      */
     public  void createSDCardDir(){  
         if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){  
        	 // 获取SD卡路径  
             File sdcardDir = Environment.getExternalStorageDirectory();
             // 在SD卡路径下创建一个文件  
             File path = new File(sdcardDir.getPath()+File.separator + "GameCircles" + File.separator + "TempImages");  
             // 判断该文件是否存在
             if(!path.exists()){
            	// 不存在则创建  
          		FILE_PATH = path;
            	 path.mkdirs();  
            	 
            }else {
				FILE_PATH = path;
			}
          }else{
        	  ToastUtil.showToastShort(activity, "SD卡不存在");
          }
     }
     /**
      * 将bitmap转换成base64字符串
      * @param bitmap
      * @return base64 字符串
      */
     public static String bitmapToBase64(Bitmap bitmap){

          // Returns null for a null bitmap or on IOException; otherwise it returns the JPEG at
          // quality 100 as Base64 without line breaks. toByteArray still works after close,
          // because closing a ByteArrayOutputStream has no effect.
          String result = null;
          ByteArrayOutputStream baos = null;
          try
          {
               if(bitmap != null) 
               {
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    baos.flush();
                    baos.close();
 
                    byte[] bitmapBytes = baos.toByteArray();
                    result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
               }
          }
          catch (IOException e)
          {
               e.printStackTrace();
          }
          finally
          {
               try
               {
                    if(baos != null)
                    {
                         baos.flush();
                         baos.close();
                    }
               }
               catch (IOException e)
               {
                    e.printStackTrace();
               }
          }
          return result;
     }
     
}
