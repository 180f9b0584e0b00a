/*
 * Serializable holder of an ok flag, an okDt string and an Article_CBT_Entity_Article, each read
 * and written through a plain getter and setter.
 */
package Bean;

import java.io.Serializable;

public class Article_CBT_Entity implements Serializable {

	private boolean ok;
	/**
	 * Kept as raw text; nothing here parses or checks its format.
	 */
	private String okDt;
	private Article_CBT_Entity_Article article;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getOkDt() {
		return okDt;
	}

	public void setOkDt(String okDt) {
		this.okDt = okDt;
	}

	public Article_CBT_Entity_Article getArticle() {
		return article;
	}

	public void setArticle(Article_CBT_Entity_Article article) {
		this.article = article;
	}

}
