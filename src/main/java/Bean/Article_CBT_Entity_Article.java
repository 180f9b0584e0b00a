package Bean;

// CBT章节文章: 在文章基础上加列表左侧的章节序号标签(由列表按位置设置)
public class Article_CBT_Entity_Article extends ArticleVo_Entity {
	private String classesIndex;// 序号, 如 "01"
	private String classesIndex1;// 序号说明, 如 "第1课" / "第1天"

	// 耳鸣认知: 第N课
	public void setClasesDes(int index) {
		classesIndex = String.format("%02d", index + 1);
		classesIndex1 = "第" + (index + 1) + "课";
	}

	// 行为治疗: 第N天
	public void setDayDes(int index) {
		classesIndex = String.format("%02d", index + 1);
		classesIndex1 = "第" + (index + 1) + "天";
	}

	public String getClassesIndex() {
		return classesIndex;
	}

	public String getClassesIndex1() {
		return classesIndex1;
	}
}
