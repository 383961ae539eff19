package br.rvplayer.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build

/**
 * Recebe o desfecho da instalação de uma atualização baixada dentro do app.
 */
internal class ReceptorDeInstalacao : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 1)) {
            // Aguardando o usuário: a intenção de confirmação vem no extra
            // e abre a tela do instalador do Android.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // The typed getParcelableExtra exists only from API 33. The untyped one is
                // deprecated there, so both are kept.
                val siga = if (Build.VERSION.SDK_INT >= 33) {
                    intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                } else {
                    @Suppress("DEPRECATION") intent.getParcelableExtra(Intent.EXTRA_INTENT)
                }
                // The receiver context has no task of its own, so NEW_TASK is needed to open the
                // activity. A missing extra does nothing and records no failure.
                siga?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ?.let { runCatching { ctx.startActivity(it) } }
                    ?.onFailure { Atualizador.anotarFalha("Não consegui abrir o instalador do Android.") }
            }

            // Null clears any earlier failure message.
            PackageInstaller.STATUS_SUCCESS -> Atualizador.anotarFalha(null)

            // O usuário cancelou a instalação.
            PackageInstaller.STATUS_FAILURE_ABORTED -> Atualizador.anotarFalha(
                "Instalação cancelada. Dá para instalar depois, em Perfil › Atualizações."
            )

            PackageInstaller.STATUS_FAILURE_STORAGE -> Atualizador.anotarFalha(
                "Sem espaço no aparelho para instalar."
            )

            // Assinatura ou versão não batem com a instalada.
            PackageInstaller.STATUS_FAILURE_CONFLICT,
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> Atualizador.anotarFalha(
                "Esta versão não instala por cima da que está aqui. " +
                    "Desinstale e baixe de novo em site-do-app.example."
            )

            else -> Atualizador.anotarFalha(
                intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                    ?.let { "O instalador recusou: $it" }
                    ?: "O instalador recusou a atualização."
            )
        }
    }
}
