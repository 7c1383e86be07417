/*
 * Mutable holder for one quiz word: its id, spelling, meaning, letter tiles, the answer typed so
 * far, a bit mask of used tiles, and an int field Random. The quiz screen changes the answer and
 * the mask in place, so progress stays with the item while the player moves between words.
 */
package com.zentatra.cxgurewr;

public class WordItem {
    private int WordId;
    private String WordName;
    private String WordDetail;
    private String[] Questions;
    private String AnswerStr="";
    /**
     * Bit mask of used tiles; the default of -1 has every bit set.
     */
    private int ChoiceId=-1;
    private int Random;
    
	public int getWordId() {
		return WordId;
	}
	
	public void setWordId(int wordId) {
		WordId = wordId;
	}
	
	public String getWordName() {
		return WordName;
	}
	
	public void setWordName(String wordName) {
		WordName = wordName;
	}
	
	public String getWordDetail() {
		return WordDetail;
	}
	
	public void setWordDetail(String wordDetail) {
		WordDetail = wordDetail;
	}

	public String[] getQuestions() {
		return Questions;
	}

	public void setQuestions(String[] questions) {
		Questions = questions;
	}

	public String getAnswerStr() {
		return AnswerStr;
	}

	public void setAnswerStr(String answerStr) {
		AnswerStr = answerStr;
	}

	public int getChoiceId() {
		return ChoiceId;
	}

	public void setChoiceId(int choiceId) {
		ChoiceId = choiceId;
	}
	
    public int getRandom() {
		return Random;
	}
    
	public void setRandom(int random) {
		Random = random;
	}
}
