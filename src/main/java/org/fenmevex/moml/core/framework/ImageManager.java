package org.fenmevex.moml.core.framework;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.util.MOMLColor;

/**
 * 이미지 업데이트 오브젝트와 이미지 정보를 가지고 있는 이미지 캐쉬의 코어 객체다.<br>
 * 이미지캐쉬가 사용하는 메소드를 래핑해서 제공한다.
 */
public final class ImageManager {
  private ImageUpdater updater;
  private Handler handler = new Handler();
  private ArrayList listeners = new ArrayList();
  /**
   * previousImages holds an id's former entry after its URI changes, until an update for the
   * current content arrives.
   */
  private HashMap previousImages = new HashMap();
  private HashMap imageInfos = new HashMap();
  
  final void notifyImageUpdated(String id, Drawable d, String contentId) {
    ImageEntry oldInfo = (ImageEntry) imageInfos.get(id);
    // An update for stale content skips the previous-image handling but is still passed to the
    // updater.
    if (oldInfo == null || oldInfo.getContentId().equals(contentId)) {
      ImageEntry temp = (ImageEntry) previousImages.get(id);     
      if(temp != null) {
        applyDrawable(temp.getContentId(), temp.getId());
      }
    }
    updater.updateImage(id, d, contentId);
  }
  
  public final Handler getHandler() {
    return handler;
  }
  
  /**
   * Image updater를 리턴한다.
   * 
   * @return Image updater
   */
  public final ImageUpdater getUpdater() {
    return updater;
  }
  
  /**
   * Image cache entry를 추가한다.
   * 
   * @param cache
   *          image cache entry
   */
  public final void addListener(BitmapCache cache) {
    listeners.add(cache);
  }

  /**
   * Registers a cache that holds images of this manager, once.
   */
  public final void setCache(BitmapCache cache) {
    if (!listeners.contains(cache)) {
      addListener(cache);
    }
  }
  
  /**
   * image updater를 설정한다.
   * 
   * @param updater
   *          image updater
   */
  public final ImageManager setUpdater(ImageUpdater updater) {
    this.updater = updater;
    return this;
  }
	
  /**
   * 해당 id, uri의 정보로 이미지를 불러온다.<br>
   * uri가 색상값이면 ColorDrawable을 바로 적용한다.
   * 
   * @param cxt
   *          현재 페이지의 MOMLContext
   * @param uri
   *          이미지의 URI
   * @param id
   *          이미지의 id
   * @param width
   *          로드할 이미지의 가로 크기
   * @param height
   *          로드할 이미지의 세로 크기
   * @param mode
   *          이미지를 로드할 모드 이름
   */
  public final void loadImage(MOMLContext cxt, String uri, String id, int width, int height, String mode) {
    ImageEntry oldInfo = (ImageEntry) imageInfos.get(id);
    // Reloading the same URI records no previous entry.
    if (oldInfo != null && !oldInfo.getUri().equals(uri)) {
      previousImages.put(id, oldInfo);
    }
    
    ImageEntry info = new ImageEntry(cxt, uri, this, id, width, height, ImageMode.valueOf(mode));
    this.imageInfos.put(id, info);

    int check = MOMLColor.parseColor(uri);
    
    // 12246017 means the uri is not a color value
    if(check != 12246017) {
      Drawable d = null;
      try {
        // If this fails, d stays null, the error is set on the page context, and null is still
        // delivered.
        d = new ColorDrawable(check);
      } catch (Exception e) {
        cxt.setError("image.parseColor", "invalid color format", uri);
      }
      notifyImageUpdated(id, d, uri);
    } else {
      FailedImageHandler.getInstance().request(info);
    }
  }
    	
	
	/**
	 * 이미지를 주어진 모드로 적용한다.
	 * 
	 * @param id
	 *          이미지의 ID
	 * @param uri
	 *          이미지의 URI
	 * @param mode
	 *          이미지를 로드할 모드 이름
	 */
	public final void applyImage(String id, String uri, String mode) {
		FailedImageHandler.getInstance().applyImage(updater, id, uri, ImageMode.valueOf(mode));
	}
	
  /**
   * 주어진 id의 이미지를 제거한다.
   * @param id
   */
  public final void removeImage(String id) {
    // Handler entries go first, then listener caches, then the local info.
    FailedImageHandler.getInstance().removeImage(updater, id);
    notifyListeners(id);

    this.imageInfos.remove(id);
  }
  
  private void applyDrawable(String bgColorCode, String id) {
    previousImages.remove(id);
    if(!MOMLColor.isColor(bgColorCode)) {
      FailedImageHandler.getInstance().reloadImage(bgColorCode, updater, id);
    }
  }
  
  /**
   * Release listener entries.
   * 
   * @param id
   */
  private void notifyListeners(String id) {
    // Iterator.remove lets caches be dropped mid-loop; a cache stays listed unless its group has
    // no caches left.
    for (Iterator i = listeners.iterator(); i.hasNext();) {
      BitmapCache cache = (BitmapCache) i.next();
      cache.releaseEntry(updater, id);
      if (cache.tryRelease()) {
        ImageGroup group = cache.getSource();
        group.removeCache(cache);
        if (group.getCacheCount() == 0) {
          FailedImageHandler.getInstance().releaseGroup(group.getKey());
          i.remove();
        }
      }
    }
  }

  public final void clearImages() {
    // Handler calls are made only when entries exist; previous images are always cleared.
    if (this.imageInfos.size() > 0) {
      FailedImageHandler.getInstance().cancelRequests(updater);
      FailedImageHandler.getInstance().removeImages(updater);
      this.imageInfos.clear();
    }
    previousImages.clear();
  }
  
  
}
