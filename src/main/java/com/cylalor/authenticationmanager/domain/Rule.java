/*
 * Persistent base for scoring rules. Every subclass shares the Rule table, told apart by
 * TYPE_RULE, and owns an eagerly loaded, position-ordered list of named RuleParameter rows that
 * cascade with it. Subclasses declare their parameters in initParams, which the constructor runs.
 * They read those parameters by name in calculateScore and return either scoreWhenValid or 0.
 */
package com.cylalor.authenticationmanager.domain;

import com.cylalor.authenticationmanager.utility.rules.ParameterPositionComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Inheritance
@DiscriminatorColumn(name="TYPE_RULE", discriminatorType=DiscriminatorType.STRING)
@Table(name="Rule")
public abstract class Rule implements Serializable{
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private int id;
	
	/**
	 * Read-only mirror of the discriminator column. Subclasses here never assign it, so it holds
	 * null until the row is loaded.
	 */
	@Column(name="TYPE_RULE", insertable=false, updatable=false, nullable=false)
	protected String typeRule;
	
	@OneToMany(cascade=CascadeType.ALL)
	@JoinColumn(name="RULE_ID")
	@LazyCollection(LazyCollectionOption.FALSE)
	@OrderBy(value="position")
	private List<RuleParameter> parameters=new ArrayList<RuleParameter>();
	
	@Column(name="SCORE_WHEN_VALID")
	protected int scoreWhenValid;
	
	@Column(name="DESCRIPTION")
	private String description;
	
	protected abstract void initParams();

	/**
	 * initParams runs before subclass field initializers, so it must not rely on subclass fields.
	 * The sort afterwards puts freshly built parameters in position order. Because field access is
	 * used, a rule loaded by Hibernate also gets these defaults first, and then the mapped
	 * collection replaces the list.
	 */
	public Rule() {
		initParams();
		Collections.sort(parameters,new ParameterPositionComparator());
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

	public int getScoreWhenValid() {
		return scoreWhenValid;
	}

	public void setScoreWhenValid(int scoreWhenValid) {
		this.scoreWhenValid = scoreWhenValid;
	}
	
	/**
	 * Linear search by name that returns the first match, or null when none matches. Callers that
	 * dereference the result need the name to exist.
	 */
	protected RuleParameter getParameter(String name){
		for (RuleParameter ruleParameter : parameters) {
			if(ruleParameter.getName().equals(name)){
				return ruleParameter;
			}
		}
		return null;
	}	

	private int getIndexParameter(String name) {
		for(int i=0;i<parameters.size();i++){
			if(parameters.get(i).getName().equals(name)){
				return i; 
			}	
		}
		return -1;
	}

	/**
	 * An unknown name is ignored silently; no parameter is added.
	 */
	public void setParameterValue(String name,String value){
		RuleParameter ruleParameter = getParameter(name);
		if(ruleParameter!=null){
			ruleParameter.setValue(value);	
		}
	}
	
	/**
	 * Replaces any parameter with the same name by removing it and appending the new one, so order
	 * can change: [A, B] plus a new A gives [B, A]. Only the constructor's sort restores position
	 * order.
	 */
	protected void addParameter(RuleParameter parameter) {
		int index=getIndexParameter(parameter.getName());		
		if(index!=-1){
			parameters.remove(index);
		}
		parameters.add(parameter);		
	}
	
	/**
	 * Returns the live list, so changes made by callers alter the rule and are persisted with it.
	 */
	public List<RuleParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<RuleParameter> parameters) {
		this.parameters = parameters;
	}
	
	@Override
	public String toString(){
		String parametersStr="";
		for(RuleParameter ruleParameter:getParameters()){
			parametersStr+=ruleParameter.getName()+": ";
			parametersStr+=ruleParameter.getValue();
			parametersStr+=" Type: "+ruleParameter.getType();
			parametersStr+=" Order: "+ruleParameter.getPosition();
		}
		return getClass().getSimpleName()+" [id="+getId()+",description:"+getDescription()+" scoreWhenValid:"+getScoreWhenValid()+"parameters: "+parametersStr+"]";
	}
	
	public String getTypeRule() {
		return typeRule;
	}

	public abstract int calculateScore();
	
	/**
	 * Includes the discriminator and the whole parameter list, compared element by element through
	 * List equality.
	 */
	@Override
	final public boolean equals(Object obj) {
		if(obj == null){
			return false;
        }
		if(obj == this){
			return true;
		}
		if(!(obj instanceof Rule)){
			return false;
		}
		Rule ruleToCompare=(Rule)obj;
		return new EqualsBuilder().
				append(this.id, ruleToCompare.getId()).
				append(this.typeRule, ruleToCompare.getTypeRule()).
				append(this.description, ruleToCompare.getDescription()).
				append(this.scoreWhenValid, ruleToCompare.getScoreWhenValid()).
				append(this.parameters, ruleToCompare.getParameters()).
				isEquals();
	}
	
	@Override
	final public int hashCode(){
		return new HashCodeBuilder(17,31)
								.append(id)
								.append(typeRule)
								.append(description)
								.append(scoreWhenValid)
								.append(parameters)
								.toHashCode();
	}
}
