package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * LINEAR 레이아웃 전략 — 모든 자식을 1개 라인으로 배치한다.
 */
public final class LinearStrategy extends FlowLayoutArranger
{
	/**
	 * LinearStrategy용 생성자.
	 * @param momlContext MOML 실행 컨텍스트 (사용하지 않는다)
	 */
	public LinearStrategy(MOMLContext momlContext)
    {
    }
    
    // ═══════════════════════════════════════════════════
    // 슬롯 생성 오버라이드
    // ═══════════════════════════════════════════════════

    /**
     * 모든 자식을 한 라인에 넣고, 라인의 합산/최대 치수를 누적한다.
     */
    @Override
    protected final ArrayList<LineSlot> splitIntoLines(MOMLUIFrameLayout parent)
    {
    	int size = parent.childViews.size();
    	ArrayList<LineSlot> seenList = new ArrayList<LineSlot>();
    	
        for (int i = 0; i < size; i++)
        {
            MOMLUIFrameLayout child = parent.childViews.get(i);
            // The line index passed is always 0, so every child goes into the same slot.
            LineSlot currentSlot = getOrCreateLine(seenList, 0, i);
            
            // 정렬 옵션의 0x10000000 비트에 따라 바깥 높이 또는 너비를 구한다 (결과는 쓰지 않는다)
            if ((parent.getAlignOption() & 0x10000000) == 0x10000000)
            	getOuterHeight(child);
            else
            	getOuterWidth(child);
            
			// Updated for each child. After n children the end is n-1, and count is n when the
			// slot starts at 0.
			currentSlot.setEndIndex(i);
			currentSlot.addSizes(getOuterWidth(child), getOuterHeight(child));
            
            
        } // for
        
        // A parent with no children yields an empty list.
        return seenList;
        
    } // splitIntoLines()
  
} // class
