/*
 * Enumerates the twelve zodiac signs plus UNKONW. Each constant pairs an int flag (1 to 12, or 0
 * for UNKONW) with a Chinese display name, which getName and toString both return.
 * getConstellationWidthFlag turns a stored flag back into its constant.
 */
package com.talvetra.gamesdk.util;

//星座属性
public enum MDKConstellationType{

	UNKONW(0,"未知"), 
	Aries(1,"白羊座"), 
	Taurus(2,"金牛座"),
	Gemini(3,"双子座"),
	Cancer(4,"巨蟹座"), 
	Leo(5,"狮子座"), 
	Virgo(6,"处女座"),
	Libra(7,"天秤座"), 
	Scorpio(8, "天蝎座"),
	Sagittarius(9,"射手座"), 
	Capricorn(10,"摩羯座"), 
	Aquarius(11,"水瓶座"), 
	Pisces(12,"双鱼座");
	
	private int flag;
	private String name;

	private MDKConstellationType(int flag, String name)
	{
		this.flag = flag;
		this.name = name;
	}

	public int getFlag()
	{
		return flag;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Changes the shared enum constant itself, so every later getName or toString call for that
	 * constant returns the new name anywhere in the process.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Compares the flag with each sign in turn. 0, negative values and anything above 12 fall
	 * through to UNKONW, so 11 gives Aquarius and 13 gives UNKONW.
	 */
	public static MDKConstellationType getConstellationWidthFlag(int flag){
		
		return 	flag == Aries.flag ? Aries: 
			flag == Aquarius.flag ? Aquarius:
				flag == Taurus.flag ? Taurus : 
				flag == Gemini.flag ? Gemini:   
				flag == Cancer.flag ? Cancer :   
				flag == Leo.flag ? Leo : 
				flag == Virgo.flag ? Virgo :
				flag == Libra.flag ? Libra :
				flag == Scorpio.flag ? Scorpio :
				flag == Sagittarius.flag ? Sagittarius :
				flag == Capricorn.flag ? Capricorn :
				flag == Pisces.flag ? Pisces :UNKONW ;
				
				
	}


}
