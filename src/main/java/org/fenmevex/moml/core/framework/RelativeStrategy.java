package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * RELATIVE 레이아웃 전략.
 *
 * <p>레이아웃 값 인덱스와 더티 플래그 인덱스가 1:1로 대응한다:
 * <pre>
 *   0: left, 1: top, 2: width, 3: height
 * </pre>
 */
public final class RelativeStrategy extends LayoutStrategy
{
	public RelativeStrategy()
	{

	}

	/**
	 * 더티 플래그 시작 인덱스는 0이다.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public final int getBaseDirtyFlag()
	{
		// Flags start at 0, so value index and flag index coincide. LayoutEngine's use of flags 2
		// and 3 as width and height relies on this.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getDirtyFlagSpan()
	{
		return 3;
	}

	  /**
	   * 0~3 인덱스는 그대로, 그 밖의 값은 0으로 변환한다.
	   *
	   * @param dirtyFlag 레이아웃 값 인덱스
	   * @return 더티 플래그 인덱스
	   */
	  @Override
	  protected final int mapDirtyIndex(int dirtyFlag)
	  {
		  // Any index outside 0 to 3, including negative ones, maps to flag 0, the left flag.
		  int afia = 0;

		  if (dirtyFlag == 0) {
		    afia = 0;
		  } else if (dirtyFlag == 1) {
		    afia = 1;
		  } else if (dirtyFlag == 2) {
		    afia = 2;
		  } else if (dirtyFlag == 3) {
		    afia = 3;
		  }

		  return afia;
	  }

	  /**
	   * 0=left, 1=top, 2=width, 3=height 값을 반환한다. 그 밖의 인덱스는 0.
	   *
	   * {@inheritDoc}
	   */
	  @Override
	  protected final float getComputedValue(
	      CallContext callContext,
	      MOMLUIFrameLayout self,
	      int dirtyFlag)
	  {
	    // Indices outside 0 to 3 read as 0.
	    float result = 0;

	    if (dirtyFlag == 0) {
	      result = self.getMOMLLeft(callContext);
	    } else if (dirtyFlag == 1) {
	      result = self.getMOMLTop(callContext);
	    } else if (dirtyFlag == 2) {
	      result = self.getMOMLWidth(callContext);
	    } else if (dirtyFlag == 3) {
	      result = self.getMOMLHeight(callContext);
	    }
	    return result;
	  }

	  // ═══════════════════════════════════════════════════
	  // 값 설정
	  // ═══════════════════════════════════════════════════

	  /**
	   * 0=left, 1=top, 2=width, 3=height 값을 설정한다.
	   *
	   * @param self 대상 뷰
	   * @param dirtyIndex 설정할 값 인덱스
	   * @param value 설정할 값
	   */
	  @Override
	  protected final void setComputedValue(
	      MOMLUIFrameLayout self,
	      int dirtyIndex,
	      float value)
	  {
	    // Indices outside 0 to 3 are ignored, and nothing is set.
	    if (dirtyIndex == 0) {
	      self.setMOMLLeft(value);
	    } else if (dirtyIndex == 1) {
	      self.setMOMLTop(value);
	    } else if (dirtyIndex == 2) {
	      self.setMOMLWidth(value);
	    } else if (dirtyIndex == 3) {
	      self.setMOMLHeight(value);
	    }
	  }

} // class
