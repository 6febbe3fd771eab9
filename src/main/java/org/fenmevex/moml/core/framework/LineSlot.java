package org.fenmevex.moml.core.framework;

  /**
   * 라인 슬롯.
   * <p>
   * 한 라인에 들어가는 자식 인덱스 범위와 자식들의 합산/최대 치수, 가중치, 다음 라인 참조를 보관한다.
   * </p>
   *
   * @see LinearStrategy
   */
  public final class LineSlot {

    // ═══════════════════════════════════════════════════
    // 멤버 변수
    // ═══════════════════════════════════════════════════

    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Maxima start at 0, so sizes at or below 0 never raise them.
     */
    private float maxWidth = 0.0f;
    private float maxHeight = 0.0f;
    private float sumWidth = 0.0f;
    private float sumHeight = 0.0f;

    /**
     * Stays 0 until setEndIndex is called. No other method changes it.
     */
    private int count = 0;
    private float weight = 0.0f;

    /**
     * null until setNext is called.
     */
    private LineSlot next;

    // ═══════════════════════════════════════════════════
    // 공개 메서드 - 크기 조회 / 설정
    // ═══════════════════════════════════════════════════

    /**
     * 너비/높이를 합산에 더하고 최대값을 갱신한다.
     */
    public final void addSizes(float width, float height)
    {
    	// Called once per child. The sums grow by the full size, and the maxima keep the largest
    	// size seen.
    	addWidth(width);
    	addHeight(height);
    	updateMaxWidth(width);
    	updateMaxHeight(height);

    }
    
    // width 크기 누적
    private void addWidth(float outerWidth)
    {
    	sumWidth += outerWidth;
    }
    
    // height 크기 누적
    private void addHeight(float outerHeight)
    {
    	sumHeight += outerHeight;
    }
    /**
     * width 최대값 갱신.
     *
     * @param maxWidth 비교할 너비
     */
    private void updateMaxWidth(float maxWidth)
    {
		if(this.maxWidth < maxWidth)
    		this.maxWidth = maxWidth;
    }

    /**
     * height 최대값 갱신.
     *
     * @param maxHeight 비교할 높이
     */
    private void updateMaxHeight(float maxHeight)
    {
		if(this.maxHeight < maxHeight)
    		this.maxHeight = maxHeight;
    }

    /**
     * 라인 시작 자식 인덱스 반환.
     *
     * @return 시작 자식 인덱스
     */
    public final int getStartIndex()
    {
        return startIndex;
    }

    /**
     * 라인 시작 자식 인덱스 설정.
     *
     * @param index 시작 자식 인덱스
     */
    public final void setStartIndex(int index)
    {
        startIndex = index;
    }

    /**
     * 라인 끝 자식 인덱스 반환.
     *
     * @return 끝 자식 인덱스
     */
    public final int getEndIndex()
    {
        return endIndex;
    }

    /**
     * 라인 끝 자식 인덱스 설정. count를 자동 계산.
     *
     * @param index 끝 자식 인덱스
     */
    public final void setEndIndex(int index)
    {
        endIndex = index;
        // count is derived from the startIndex current at this moment, so set the start before the
        // end. Example: start 2 and end 5 give a count of 4.
        count = endIndex - startIndex + 1;
    }

    /**
     * 최대 너비 반환.
     *
     * @return 최대 너비
     */
    public final float getMaxWidth()
    {
        return maxWidth;
    }

    /**
     * 최대 너비 설정.
     *
     * @param width 최대 너비
     */
    public final void setMaxWidth(float width)
    {
        // Replaces the maximum outright. Later addSizes calls compare against the new value.
        maxWidth = width;
    }

    /**
     * 최대 높이 반환.
     *
     * @return 최대 높이
     */
    public final float getMaxHeight()
    {
        return maxHeight;
    }

    /**
     * 최대 높이 설정.
     *
     * @param height 최대 높이
     */
    public final void setMaxHeight(float height)
    {
        maxHeight = height;
    }

    /**
     * 합산 너비 반환.
     *
     * @return 합산 너비
     */
    public final float getSumWidth()
    {
        return sumWidth;
    }

    /**
     * 합산 너비 설정.
     *
     * @param width 합산 너비
     */
    public final void setSumWidth(float width)
    {
    	// Replaces the sum. Later addSizes calls add onto the new value.
    	sumWidth = width;
    }

    /**
     * 합산 높이 반환.
     *
     * @return 합산 높이
     */
    public final float getSumHeight()
    {
        return sumHeight;
    }

    /**
     * 합산 높이 설정.
     *
     * @param height 합산 높이
     */
    public final void setSumHeight(float height)
    {
    	sumHeight = height;
    }

	  /**
	   * 다음 라인 참조 반환.
	   *
	   * @return 다음 LineSlot, 없으면 null
	   */
	  public final LineSlot getNext()
	  {
	      return next;
	  }

	  /**
	   * 다음 라인 참조 설정.
	   *
	   * @param nextCursor 다음 LineSlot
	   */
	  public final void setNext(LineSlot nextCursor)
	  {
	      next = nextCursor;
	  }

	  /**
	   * 라인 내 자식 수 반환.
	   *
	   * @return 자식 개수
	   */
	  public final int getCount()
	  {
	      return count;
	  }

	  /**
	   * 라인 가중치 반환.
	   *
	   * @return 라인 가중치
	   */
	  public final float getWeight()
	  {
	      return weight;
	  }

	  /**
	   * 라인 가중치 설정.
	   *
	   * @param weightGroup 라인 가중치
	   */
	  public final void setWeight(float weightGroup)
	  {
	      this.weight = weightGroup;
	  }

  }
