/*
 * Partner name and link, filled from string resources by DataRepository.getConfig.
 */
package dortalia.apps.bitcoinminer.data.model

data class BonusConfig(val partnerName: String, val partnerUrl: String)
