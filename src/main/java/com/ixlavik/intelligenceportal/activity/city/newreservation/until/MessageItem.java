package com.ixlavik.intelligenceportal.activity.city.newreservation.until;

import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;

/**
 * One row of the family-member list: the member, whether it is the selected one, which way its
 * slide handle points (left or right), and the SlideView that shows it, which ListViewCompat hands
 * the touches to.
 */
public class MessageItem {

	private ReservationMemberEntity memberEntity;
	private boolean select;
	private boolean left;
	private SlideView slideView;

	public ReservationMemberEntity getMemberEntity() {
		return memberEntity;
	}

	public void setMemberEntity(ReservationMemberEntity memberEntity) {
		this.memberEntity = memberEntity;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
}
